/*
 * Screen for changing the current user's password. The commit button first checks the three fields
 * locally, including the old password against the locally saved copy, and only then runs
 * Asy_Update_Pwd. That task sends the account, old password and new password to
 * LoginService.UpdatePwd in the background while a spinner that cannot be cancelled is shown. A
 * result of "1" closes the screen and saves the new password locally; any other result keeps the
 * screen open and shows a failure toast. The back text, back image and cancel button each just
 * finish the activity.
 */
package velmerex.mobileorder;

import Common.Comm;

import Service.LoginService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class UpdatePwd extends Activity {
    EditText edt_pwd;
    EditText edt_newpwd;
    EditText edt_re_new_pwd;
    Button btn_canl;
    Button btn_commit;
    TextView txt_user,txt_back;
	ImageView img_back;

    /**
     * Built once in init and shown and dismissed again by each run of the update task.
     */
    ProgressDialog m_pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.update_pwd);
        super.onCreate(savedInstanceState);
        findViews();
        setlis();
        init();
    }

    private void findViews() {
        edt_pwd = (EditText) findViewById(R.id.editText_pwd_);
        edt_newpwd = (EditText) findViewById(R.id.editText_new_pwd);
        edt_re_new_pwd = (EditText) findViewById(R.id.editText_re_new_pwd);
        btn_canl = (Button) findViewById(R.id.btn_canl);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        txt_user=(TextView) findViewById(R.id.txt_user);
        txt_back=(TextView) findViewById(R.id.textView2);
        img_back=(ImageView) findViewById(R.id.imageView1);
    }

    private void setlis() {

        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePwd.this.finish();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePwd.this.finish();
            }
        });


        btn_canl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePwd.this.finish();
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPwd()) {
                    // The account sent comes from Comm.GetUpdateUser, not from the uid displayed
                    // in txt_user.
                    new Asy_Update_Pwd().execute(Comm.GetUpdateUser(UpdatePwd.this),edt_pwd.getText().toString(),edt_newpwd.getText().toString());
                }
            }
        });
    }

    private void init(){
        loddialog();
        // Concatenating with an empty string turns the stored uid into display text.
        txt_user.setText(""+Comm.getUid(this));
    }

    private void loddialog(){
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("加载中……");
		m_pDialog.setIndeterminate(false);
		// Not cancelable, so the user cannot dismiss the spinner while the request is running.
		m_pDialog.setCancelable(false);
    }

    @SuppressLint("ShowToast")
    private boolean checkPwd() {
        if (edt_pwd.getText().toString().equals("")) {
            Toast.makeText(UpdatePwd.this, "密码不能为空", 1500).show();
            return false;
        }
        else if (edt_newpwd.getText().toString().equals("")) {
            Toast.makeText(UpdatePwd.this, "新密码不能为空", 1500).show();
            return false;
        }
        else if (edt_re_new_pwd.getText().toString().equals("")) {
            Toast.makeText(UpdatePwd.this, "新密码不能为空", 1500).show();
            return false;
        }
        else if (!edt_newpwd.getText().toString().equals(edt_re_new_pwd.getText().toString())) {
            Toast.makeText(UpdatePwd.this, "两次输入的新密码不一致", 1500).show();
            return false;
        }
        else if (!edt_pwd.getText().toString().equals(Comm.GetUpdateSavePwd(UpdatePwd.this))){
            Toast.makeText(UpdatePwd.this, "旧密码错误", 1500).show();
            return false;
        }
        else {
            return true;
        }
    }

    @SuppressLint("ShowToast")
    public class Asy_Update_Pwd extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // The arguments are account, old password and new password, in the order the commit
            // button passes them.
            return LoginService.UpdatePwd(params[0].toString(),params[1].toString(),params[2].toString());
        }

        @Override
        protected void onPreExecute() {
            m_pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            m_pDialog.dismiss();
            // A null result is reported as a network failure; any non-null result other than "1"
            // is reported as a rejected change.
            if (result != null) {

                if (result.toString().equals("1")) {
                    // finish only schedules the close, so the toast and the save below still run.
                    // The saved password is what checkPwd compares against next time.
                    finish();
                    Toast.makeText(UpdatePwd.this, "修改成功", 1500).show();
                    Comm.setUpdateSavePwd(UpdatePwd.this,edt_newpwd.getText().toString());
                }
                else {
                    Toast.makeText(UpdatePwd.this, "对不起，修改失败", 1500).show();
                }

            } else {
                Toast.makeText(UpdatePwd.this, "对不起，网络异常，修改失败", 1500).show();
            }
        }

    }

}
