package edu.lannerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import school.service.SchoolService;

public class GetDataFromSVCTest {

    private static SchoolService service;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 picks a free port. The service's address goes into the static URLString for the
        // whole class.
        service = SchoolService.start(0);
        URLString.sServiceUrl = service.url();
    }

    @AfterClass
    public static void stopService() {
        // Stops the one service shared by all tests of the class.
        service.stop();
    }

    private static JSONObject login(String userName, String password) throws Exception {
        // The list's toString, in brackets and separated by commas, is the parameter text that
        // GetData sends.
        List params = new ArrayList<>();
        params.add(OB.SetData("UserName", userName));
        params.add(OB.SetData("Password", password));
        params.add(OB.SetData("SchoolCode", "BPS"));
        String reply = GetDataFromSVC.GetData("ED", params.toString(), "storeApp_StudentLogin");
        // The reply's rows are under "ECOUNT". A login gives one row.
        return new JSONObject(reply).getJSONArray("ECOUNT").getJSONObject(0);
    }

    @Test
    public void studentLoginReturnsThatStudentsRow() throws Exception {
        JSONObject row = login("riya", "riya123");
        assertEquals("1001", row.getString("StudentId"));
        assertEquals("Riya Shah", row.getString("StudentName"));
        assertEquals("Standard-8", row.getString("StandardName"));
        assertEquals("A", row.getString("Class"));
        assertEquals("Bright Path School", row.getString("SchoolName"));
    }

    @Test
    public void wrongPasswordReturnsTheResultRow() throws Exception {
        JSONObject row = login("riya", "wrong");
        assertEquals("Invalid user name or password", row.getString("Result"));
        // A failed login's row has a "Result" and no student fields.
        assertFalse(row.toString().contains("StudentId"));
    }
}
