/*
 * Shows the teacher_exam_result_zoom layout only; no data is loaded or bound in code.
 */
package edu.lannerel.concept;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Teacher_Exam_Result_Zoom extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_exam_result_zoom);
    }
}
