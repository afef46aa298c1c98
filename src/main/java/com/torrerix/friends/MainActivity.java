/*
 * Runs a landscape login screen that talks to a game server over HTTP POST and loads a banned-word
 * list from assets to filter four text fields as the user types. There are two login paths: the
 * saved-account form sends tag "1", and the one-key registration panel sends tag "2". Both go
 * through attemptLogin for length checks and then loginByLoginview, which sends the shared fields
 * account and pwd rather than the text in the views. A successful login stores the account in the
 * "user_info" preferences, which onCreate reads back to prefill the form, then passes the returned
 * credentials as JSON to JniHelper and closes the activity.
 */
package com.torrerix.friends;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerix.friends.qihoo.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A login screen that offers login via account/password.
 */
public class MainActivity extends Activity {

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    private EditText mEmailView;
    private EditText mPasswordView;
    private CheckBox mRememberpassword;
    /**
     * Set by the change-password button; while true, the login-now button takes pwd from the
     * one-key password field instead of the key returned by registration.
     */
    boolean flag = false;
    
    private EditText m_password,m_account;
    private View mLoginFormView;
    private View mOneKeyRegister;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    /**
     * account and pwd are what loginByLoginview sends. They are filled from the form on sign-in or
     * from the registration response, and overwritten with openid and openkey after a successful
     * login.
     */
    private String account,pwd,mEmail,mPassword;
    /**
     * Banned-word JSON, expected to be an object with a "words" array; every watcher parses it
     * again on each edit.
     */
    private String jsonStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The same preferences file that loginByLoginview writes after a successful login, so the
        // form opens with the last saved account and password.
        SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
        
        setContentView(R.layout.activity_logionview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         
        // getFromAssets joins the file's lines without newlines and returns an empty string if
        // reading fails, in which case every watcher's parse throws and the text is left as typed.
        jsonStr = getFromAssets("illegalwords.info");
        
        // Set up the login form.
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(userInfo.getString("account", ""));
        mEmailView.addTextChangedListener(new TextWatcher() 
        {
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Removes each listed word from a copy of the text. When the loop ends with a
				// string other than the one it started from, the whole field is cleared, not only
				// the matched word. For example, with "abc" listed, typing "xabc" empties the
				// field. The clear fires this watcher again with empty text.
				String message = s.toString();
				try
				{
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray jsonarray = obj.getJSONArray("words");
					int nRs = jsonarray.length();
					String buff = message;
					for(int i =0;i<nRs;i++)
					{
						String word = jsonarray.getString(i);
						System.out.println("illegal word :"+word);
						message = message.replace(word, "");
					}
					if(buff != message)
					{
						s.clear();
					}
				}
				catch(Exception e)
				{
					System.out.println("something is wrong when create json");
				}
				
			}
		});
        // Captures the prefilled account at start-up; the sign-in click reads it again before
        // logging in.
        account = mEmailView.getText().toString();
        m_password = (EditText)findViewById(R.id.onekeypassword);
        
        m_account = (EditText)findViewById(R.id.account);
        // The same banned-word filter for the one-key account field, which also runs when
        // registration writes the labelled account into it.
        m_account.addTextChangedListener(new TextWatcher() 
        {
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String message = s.toString();
				try
				{
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray jsonarray = obj.getJSONArray("words");
					int nRs = jsonarray.length();
					String buff = message;
					for(int i =0;i<nRs;i++)
					{
						String word = jsonarray.getString(i);
						System.out.println("illegal word :"+word);
						message = message.replace(word, "");
					}
					if(buff != message)
					{
						s.clear();
					}
				}
				catch(Exception e)
				{
					System.out.println("something is wrong when create json");
				}
				
			}
		});
        
        // Consumes the login and IME_NULL editor actions without starting a login; other actions
        // return false and get default handling.
        m_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
		
        });
        
        m_password.addTextChangedListener(new TextWatcher() 
        {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				String message = s.toString();
				try
				{
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray jsonarray = obj.getJSONArray("words");
					int nRs = jsonarray.length();
					String buff = message;
					for(int i =0;i<nRs;i++)
					{
						String word = jsonarray.getString(i);
						System.out.println("illegal word :"+word);
						message = message.replace(word, "");
					}
					if(buff != message)
					{
						s.clear();
						// Stops here so the character check below does not run on text that was
						// just cleared.
						return ;
					}
				}
				catch(Exception e)
				{
					System.out.println("something is wrong when create json");
				}
				// Only digits and ASCII letters are accepted as the last typed character
				try
				{
					String temp = s.toString();
					// Takes only the last character, so each keystroke is checked as it arrives.
					// For example, "ab#" has '#' (35) outside 48–57, 65–90 and 97–122, so it is
					// deleted, leaving "ab". The deletion fires this watcher again on the shorter
					// text.
					String tem = temp.substring(temp.length()-1, temp.length());
					int mid = tem.toCharArray()[0];
					if ((mid >= 48 && mid <= 57) || (mid >= 65 && mid <= 90) || (mid >= 97 && mid <= 122)) 
					{
						
					}
					else
					{
						s.delete(temp.length()-1, temp.length());
					}
				}
				catch(Exception e)
				{
					// Empty text makes substring(-1, 0) throw, so reaching an empty field,
					// including through the clear above, shows this error.
					m_password.setError(getString(R.string.password_error));
				}
				
				
			}
		});
        
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setText(userInfo.getString("password", ""));
        // pwd starts as the saved password and is read again from the view on each sign-in click.
        pwd = mPasswordView.getText().toString();
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    return true;
                }
                return false;
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() 
        {
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String message = s.toString();
				try
				{
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray jsonarray = obj.getJSONArray("words");
					int nRs = jsonarray.length();
					String buff = message;
					for(int i =0;i<nRs;i++)
					{
						String word = jsonarray.getString(i);
						System.out.println("illegal word :"+word);
						message = message.replace(word, "");
					}
					if(buff != message)
					{
						s.clear();
					}
				}
				catch(Exception e)
				{
					System.out.println("something is wrong when create json");
				}
				
			}
		});

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mOneKeyRegister = findViewById(R.id.onekey);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
        mRememberpassword = (CheckBox)findViewById(R.id.rememberpassword);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
            	// Refreshes the shared fields from the views at click time, because
            	// loginByLoginview sends these fields and not the views' text.
            	account = mEmailView.getText().toString();
            	pwd = mPasswordView.getText().toString();
            	String tag = "1";
            	attemptLogin(mEmailView,mPasswordView,tag);
            }
        });
        
        Button onekeyregist = (Button)findViewById(R.id.onekeyregister);
        onekeyregist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//这个地方需要服务器返回账号和密码
				System.out.println("this is onekey register");
				HttpClient httpclient = new DefaultHttpClient();
				
				try {
					// Sends a POST with no body; the server response alone supplies the new
					// account and key.
					HttpPost request = new HttpPost(Constant.game_server + "/userRegist/regeist.php");
					
					
					HttpResponse response = httpclient.execute(request);
					String content = EntityUtils.toString(response.getEntity());
					JSONObject jsonObj = new JSONObject(content);
					// getString throws when either key is missing, before ret is checked, which
					// leads to the network-failure toast in the catch below.
					account = jsonObj.getString("openid");
					pwd = jsonObj.getString("openkey");
					int ret = jsonObj.getInt("ret");
					if(ret == 0)
					{
						// The fields are shown with Chinese "account:" and "password:" labels in
						// front. Setting them fires the watchers on both fields.
						m_account.setText("账号："+account);
						m_password.setText("密码："+pwd);
						
						// Swaps the login form for the one-key panel, whose login-now button logs
						// in with tag "2".
						mLoginFormView.setVisibility(View.GONE);
						mOneKeyRegister.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "网络不给力啊",Toast.LENGTH_SHORT).show();
				}

			}
		});
        findViewById(R.id.changepassword).setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View view) 
            {
        		System.out.println("this is change password");
            	m_password.setText("");
            	m_password.setEnabled(true);
            	m_password.setFocusable(true);
            	// Enables editing of the one-key password field and makes login-now send whatever
            	// is typed there instead of the registered key.
            	flag = true;
            }
        });
        
        findViewById(R.id.loginnow).setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View view){
        		if(flag)
        		{
        			// Without the change-password click, pwd keeps the openkey set by
        			// registration.
        			pwd = m_password.getText().toString();
        		}
        		String tag = "2";
            	attemptLogin(m_account,m_password,tag);
        	}
        });
        
    }
   
    /**
     * 在assets中读取文件
     */
    public String getFromAssets(String fileName)
    {
            try 
            {
                    InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName) );
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    String line="";
                    String Result="";
                    // Each readLine strips the line terminator, so the result is one continuous
                    // string.
                    while((line = bufReader.readLine()) != null)
                            Result += line;
                    bufReader.close();
                    return Result;
            } 
            catch (Exception e) 
            {
                    e.printStackTrace();
            }
            return "";
    }
    
    private void loginByLoginview(String tag)
    {
    	String url = Constant.game_server + "/userRegist/userLogin.php";
    	HttpPost httpRequest = new HttpPost(url);
    	// Form fields tag, account and password are encoded as UTF-8 into the POST body.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("tag",tag));
    	params.add(new BasicNameValuePair("account",account));
    	params.add(new BasicNameValuePair("password",pwd));
    	System.out.println("account:"+account);
    	try 
    	{
    		httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
    		HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    		// Any status other than 200 is reported as a network failure, not as a wrong password.
    		if(httpResponse.getStatusLine().getStatusCode() == 200)
    		{
    			String strResult = EntityUtils.toString(httpResponse.getEntity());
    			JSONObject jsonObj = new JSONObject(strResult);
    			int ret = jsonObj.getInt("ret");
    			if(ret == 0)
    			{
    				// Replaces the typed credentials with the server's openid and openkey, and
    				// those are what get saved and passed on.
    				account = jsonObj.getString("openid");
    				pwd = jsonObj.getString("openkey");
    				// Builds the JSON by concatenating the values verbatim. For example, openid
    				// "u1" and openkey "k9" give {"openid":"u1","openkey":"k9"}.
    				String passMsg = "{\"openid\":";
    				passMsg += "\"";
    				passMsg += account;
    				passMsg += "\",";
    				passMsg += "\"openkey\":";
    				passMsg += "\"";
    				passMsg += pwd;
    				passMsg += "\"}";
    				
    				SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
    	            // The account is saved either way. The password is saved only when
    	            // remember-password is checked and is otherwise overwritten with an empty
    	            // string, so the next start shows an empty password field.
    	            if(mRememberpassword.isChecked())
    	            {
    	        		userInfo.edit().putString("account", account).commit();
    	                userInfo.edit().putString("password", pwd).commit();
    	            }
    	            else
    	            {
    	        		userInfo.edit().putString("account", account).commit();
    	                userInfo.edit().putString("password", "").commit();
    	            }
    	            // Passes the credential JSON and the code "31" to JniHelper before finish()
    	            // closes this screen.
    	            JniHelper.showTipDialog(passMsg, "31");
    				finish();
    			}
    			else
    			{
    				// A nonzero ret is shown as a wrong account or password.
    				Toast.makeText(this, "账号或者密码错误",Toast.LENGTH_SHORT).show();
    			}
    		}
    		else 
    		{
    			Toast.makeText(this, "网络不给力啊",Toast.LENGTH_SHORT).show();
    			System.out.println("something wrong");
    		}
    	} catch (Exception e) 
    	{
    		e.printStackTrace();
    		Toast.makeText(this, "网络不给力啊",Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * Validates the given account and password views and calls loginByLoginview only when every
     * check passes; otherwise it shows errors on the fields and moves focus.
     */
    public void attemptLogin(EditText accountview,EditText pwdview,String tag)
    {
        // Reset errors.
        accountview.setError(null);
        pwdview.setError(null);

        // Store values at the time of the login attempt.
        mEmail = accountview.getText().toString();
        mPassword = pwdview.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            pwdview.setError(getString(R.string.error_field_required));
            focusView = pwdview;
            cancel = true;
        } else if (pwdview.length() < 4||pwdview.length()>12) {
            pwdview.setError(getString(R.string.error_invalid_password));
            focusView = pwdview;
            cancel = true;
        }

        // Check for a valid account.
        int loginType = Integer.parseInt(tag);
        if (TextUtils.isEmpty(mEmail)) {
            accountview.setError(getString(R.string.error_field_required));
            focusView = accountview;
            cancel = true;
        }
        // Only tag "1" enforces a 6-to-12-character account. Tag "2" only requires the account to
        // be non-empty.
        if(loginType == 1)
        {
        	if (accountview.length() < 6 || accountview.length()>12)
            {
                accountview.setError(getString(R.string.account_error));
                focusView = accountview;
                cancel = true;
            }
        }

        // The account checks run after the password checks, so when both fail focusView ends up on
        // the account view.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
        	loginByLoginview(tag);
        }
    }
    
    /**
     * POSTs an empty request to the registration endpoint and only prints the body or a failure;
     * nothing in this class calls it.
     */
    public void requestByPost()
    {
    	String url = Constant.game_server + "/userRegist/regeist.php";
    	HttpPost httpRequest = new HttpPost(url);
    	try 
    	{
    		HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
    		if(httpResponse.getStatusLine().getStatusCode() == 200)
    		{
    			String strResult = EntityUtils.toString(httpResponse.getEntity());
    			System.out.println("result:"+strResult);
    		}
    		else 
    		{
    			System.out.println("something wrong");
    		}
    	} catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
    }
    

    /**
	 * 公共的读流方法   
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception
	{
		// Copies the stream in chunks of up to 1024 bytes until read returns -1. For example, 2500
		// bytes arrive as 1024, 1024 and 452. Both streams are closed before the collected bytes
		// are returned.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1; 
		while ((len = inStream.read(buffer)) != -1) 
		{
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

    /**
     * Intent extra key that onCreate uses to read mEmail from the launching intent.
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
    
}
