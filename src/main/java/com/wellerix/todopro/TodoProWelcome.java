package com.wellerix.todopro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TodoProWelcome extends Activity {

    private TodoProWelcome getOuter () { return this ;} ;

    @Override
    public void onStart() {
        TodoProApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoProApp.onStopActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.todo_pro_welcome);

        findViewById(R.id.have_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getOuter() supplies the activity as the Context, because inside the anonymous
                // listener "this" is the OnClickListener.
                Intent intent = new Intent (getOuter(), TodoProAccount.class);
                startActivityForResult (intent, 0) ;
            }
        });

        findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (getOuter(), TodoProCreateAccount.class);
                startActivityForResult (intent, 0) ;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish() ;
            }
        }
    }

}
