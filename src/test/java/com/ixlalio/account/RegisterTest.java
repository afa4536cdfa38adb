/*
 * Covers registration and password recovery, both using SMS codes read straight from the server.
 * Registration hits the local rules first (user name format, matching passwords), then a wrong
 * code, then the right one. The login screen then uses the returned credentials to log the new
 * account in itself. Recovery changes the password so that only the new one logs in.
 */
package com.ixlalio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixlalio.AppTest;
import com.ixlalio.R;
import com.ixlalio.activity.LoginActivity;
import com.ixlalio.activity.RecoveredPsd;
import com.ixlalio.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RegisterTest extends AppTest {

	@Test
	public void registerWithAnSmsCodeThenTheNewAccountLogsIn() {
		ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("WelcomeToLogin", false)).setup();
		LoginActivity login = loginController.get();
		click(login, R.id.tvLogin_Register);
		Intent toRegister = waitForStart(login, RegisterActivity.class);
		// The login screen is paused while registration runs and resumed only after its result is
		// delivered, as when it returns to the front.
		loginController.pause();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

		type(register, R.id.etNick_Name, "9bad");
		click(register, R.id.btnRegister);
		// Format and password checks answer at once with a toast, so no wait is needed before
		// reading it.
		assertEquals("用户名格式错误", toast());
		type(register, R.id.etNick_Name, "newuser1");
		type(register, R.id.etPhone_Number, "13900000009");
		type(register, R.id.etPassword, "pass123");
		type(register, R.id.etPassword_Again, "pass124");
		click(register, R.id.btnRegister);
		assertEquals("两次密码输入不一致", toast());
		type(register, R.id.etPassword_Again, "pass123");

		click(register, R.id.tvGetCode);
		waitForToast("验证码已发送");
		String code = server.smsCode("13900000009");
		assertNotNull(code);
		// Picks a code that surely differs from the one sent: if the real code is the first
		// literal, the other is typed instead.
		type(register, R.id.etRegisterCode, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.btnRegister);
		waitForToast("验证码错误");
		assertFalse(register.isFinishing());

		type(register, R.id.etRegisterCode, code);
		click(register, R.id.btnRegister);
		waitForToast("注册成功");
		// Result code 1 is what the login screen receives below, together with the result intent
		// carrying the user name and password.
		assertEquals(1, shadowOf(register).getResultCode());
		// The password goes to the login screen only; it is not kept on the device.
		String password = shadowOf(register).getResultIntent().getStringExtra("userPass");
		assertFalse(register.getSharedPreferences("USER", 0).getAll().containsValue(password));

		shadowOf(login).receiveResult(toRegister, 1, shadowOf(register).getResultIntent());
		loginController.resume();
		// The login screen must stay open until its own login request answers; only then does it
		// finish with RESULT_OK and the server show the new account logged in.
		assertFalse("closed before its own login answered", login.isFinishing());
		waitUntil("login with the new account", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(server.loggedIn("newuser1"));
	}

	@Test
	public void recoverThePasswordWithAnSmsCode() {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("WelcomeToLogin", false));
		click(login, R.id.tvLogin_Forget);
		RecoveredPsd recover = start(RecoveredPsd.class, waitForStart(login, RecoveredPsd.class));
		// Confirming with no phone number is refused at once.
		click(recover, R.id.tvRecovered_Sure);
		assertEquals("手机号不能为空", toast());
		type(recover, R.id.etRecovered_Phone, "13800000001");
		click(recover, R.id.tvRecovered_GetCode);
		waitForToast("验证码已发送");
		type(recover, R.id.etRecovered_CheckCode, server.smsCode("13800000001"));
		type(recover, R.id.etRecover_NewPsd, "newpass9");
		type(recover, R.id.etRecover_SurePsd, "newpass9");
		click(recover, R.id.tvRecovered_Sure);
		waitForToast("密码修改成功");
		assertTrue(recover.isFinishing());

		// Logging in with the phone number now refuses the old password and accepts the new one,
		// and the session is opened for student01, the account that owns the phone.
		LoginActivity again = start(LoginActivity.class, new Intent().putExtra("WelcomeToLogin", false));
		type(again, R.id.etLogin_UserName, "13800000001");
		type(again, R.id.etLogin_Password, "abc123");
		click(again, R.id.btnLogin);
		waitForToast("用户名或密码错误");
		type(again, R.id.etLogin_Password, "newpass9");
		click(again, R.id.btnLogin);
		waitUntil("login", again::isFinishing);
		assertTrue(server.loggedIn("student01"));
	}
}
