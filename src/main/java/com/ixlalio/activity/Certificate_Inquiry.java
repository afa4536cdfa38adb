/*
 * Fetches the user's certificates once when the screen opens and shows them in a list. The POST to
 * HttpUrl.Select_Certificate is parsed directly in onSuccess, without a handler. If the body
 * passes HttpClientInterceptor and success is true, certificateList is filled and a new
 * CertificateAdapter is set; an empty data array or a false success shows a toast instead. A
 * network failure only prints a stack trace.
 */
package com.ixlalio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixlalio.R;
import com.ixlalio.adapter.CertificateAdapter;
import com.ixlalio.url.HttpUrl;
import com.ixlalio.util.AsyncHttpClientUtil;
import com.ixlalio.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Certificate_Inquiry extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.lvCertificate)
	ListView lvCertificate;
	
	CertificateAdapter adapter;
	/**
	 * Filled only by getCertificate, which runs once from onCreate, so one instance never adds the
	 * same response twice.
	 */
	List<com.ixlalio.bean.Certificate> certificateList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.certificate_inquiry);
		
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData() {
		getCertificate();
	}

	private void getCertificate() {
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.Select_Certificate, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if(HttpClientInterceptor.interceptor(json, Certificate_Inquiry.this, 1)){
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean isSuccess = jsonObject.getBoolean("success");
						// success and msg are both required keys; if either is missing,
						// JSONException is thrown and the catch only prints it, leaving the list
						// empty.
						String message = jsonObject.getString("msg");
						if(isSuccess){
							JSONArray arrayData = jsonObject.getJSONArray("data");
							if(arrayData.length() > 0){
								for(int j=0;j<arrayData.length();j++){
									JSONObject object = arrayData.getJSONObject(j);
									com.ixlalio.bean.Certificate cer = new com.ixlalio.bean.Certificate();
									// Maps the server fields onto the bean: create_time to time,
									// spare_one to name, and certificate to path. id must be
									// numeric.
									cer.setId(object.getLong("id"));
									cer.setTime(object.getString("create_time"));
									cer.setName(object.getString("spare_one"));
									cer.setPath(object.getString("certificate"));
									certificateList.add(cer);
								}
								// The adapter is built once, after the loop, over the whole list.
								adapter = new CertificateAdapter(Certificate_Inquiry.this, certificateList);
								lvCertificate.setAdapter(adapter);
							}else{
								Toast.makeText(Certificate_Inquiry.this, "暂无证书", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(Certificate_Inquiry.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		}
	}
}
