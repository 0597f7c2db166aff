package edu.lannerel.concept;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import edu.lannerel.utils.MySession;

public class MainActivityTest extends AppTest {

    @Test
    public void startWithNobodyLoggedInOpensLogin() {
        Login login = next(open(MainActivity.class), Login.class);
        waitFor(() -> text(login).contains("Bright Path School"));
    }

    @Test
    public void startWithAStoredStudentLoginOpensHome() {
        MySession.setLoginResult(app, "{\"ECOUNT\":[{\"StudentId\":\"1001\",\"StandardId\":\"8\"}]}");
        MySession.setisStudent(app, "1");
        next(open(MainActivity.class), Home.class);
    }
}
