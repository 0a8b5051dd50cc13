/*
 * Lets the user pick a contact, then sends a prepared message to that contact by mail or SMS, and
 * reports outcomes to native code. The calls run in order: SetMailMode picks ModeMail or ModeSMS,
 * OpenAddressBook stores the subject and message and opens the contact picker, and
 * onActivityResultForSelectAddress reads the chosen contact's id, looks up its first e-mail
 * address or phone number by mode, and calls SendMail or SendSMS. Mail results arrive later
 * through onActivityResult, while SMS is sent directly and reports at once. All public instance
 * methods share one instance and are synchronized.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class MailManager
{
	/*
	 * 定数
	 */
	// リクエストコード
	public static final int kRequestCodeSendMail = 100;
	public static final int kRequestCodeSendSMS  = 200;
	public static final int kRequestCodeAddressBook = 5;
	// モード
	public static final int ModeMail = 1;
	public static final int ModeSMS  = 2;
	// パラメータ
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CANCEL  = 1;
	public static final int RESULT_SAVE    = 2;
	public static final int RESULT_FAIL    = 3;
	public static final int RESULT_ERROR   = 4;
	private static final String kAppTagName = "Nimo";

	
	/*
	 * Singleton
	 */
	private static MailManager instance = new MailManager();
	
	private String MailSubject = "";
	private String MailMessage = "";
	/**
	 * 0 until SetMailMode runs; with 0, or any value other than ModeMail and ModeSMS, a picked
	 * contact triggers no send.
	 */
	private int MailMode = 0;
	
	/* コンストラクタ */
	private MailManager()
	{
	}
	
	public static MailManager getInstance()
	{
		return instance;
	}
	
	
	/************************
	 * 関数
	 ***********************/
	// コンタクトからメールアドレスを取得
	private synchronized String GetMailAddressFromId(ContentResolver cr, String id)
	{
		// Stays "" when the contact has no e-mail row; only the first row's address is used.
		String mail = "";
		Cursor emails = cr.query(
								 Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[] {id}, null);
		
		if (emails.moveToFirst()) {
			int index = emails.getColumnIndex(Email.DATA);
			// Concatenating with "" turns a null column value into the string "null".
			mail = "" + emails.getString(index);
		}
		emails.close();
		
		return mail;
	}
	
	// コンタクトから電話番号を取得
	private synchronized String GetPhoneNumberFromId(ContentResolver cr, String id)
	{
		String phone  = "";
		Cursor pCur = cr.query(
							   Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] {id}, null);
		
		if (pCur.moveToFirst()) {
			int index = pCur.getColumnIndex(Phone.NUMBER);
			// As with e-mail, only the first phone row is used, and a null number becomes "null".
			phone = "" + pCur.getString(index);
		}
		pCur.close();
		
		return phone;
	}
	
	// アドレス帳から選択
	public synchronized void OpenAddressBook(Activity activity, String subject, String message)
	{
		// Subj,Msgをセット
		MailSubject = subject;
		// Stored for the later send: SendMail uses both, while SendSMS uses only the message.
		MailMessage = message;
		
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// The picked contact's URI comes back in the result intent, which
		// onActivityResultForSelectAddress reads.
		activity.startActivityForResult(intent, kRequestCodeAddressBook);
	}

	// メール送信
	public synchronized void SendMail(Activity activity, String ToAddress)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 limits the chooser to apps that handle e-mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {ToAddress});
		intent.putExtra(Intent.EXTRA_SUBJECT, MailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, MailMessage);
		
		try {
			// If no mail app exists, nothing is sent and the result is RESULT_FAIL.
			activity.startActivityForResult(intent, kRequestCodeSendMail);
		} catch (ActivityNotFoundException e) {
			MessageToMailResultCallbackJNI(RESULT_FAIL);
		}
	}

	public synchronized void SendMailCallback()
	{
		MessageToMailResultCallbackJNI(RESULT_SUCCESS);
	}
	
	public synchronized void SendSMS(Activity activity, String PhoneNumber)
	{
		//SIMカードの状態を取得 (simの情報を読み込む)
		int simState = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		
		// SMS goes out only when the SIM is ready; otherwise the result is RESULT_FAIL.
		if (simState == TelephonyManager.SIM_STATE_READY)
		{
			try {
				SmsManager smsManager = SmsManager.getDefault();
				// Sent with no subject and with null sent and delivery intents, so the success
				// reported next only means this call did not throw.
				smsManager.sendTextMessage(PhoneNumber, null, MailMessage, null, null);
				
				SendSMSCallbackSuccess();
				
			} catch (Exception e) {
				SendSMSCallbackFailed();
			}
		}
		else
		{
			SendSMSCallbackFailed();
		}
	}

	public synchronized void SendSMSCallbackSuccess()
	{
		MessageToSMSResultCallbackJNI(RESULT_SUCCESS);
	}

	public synchronized void SendSMSCallbackFailed()
	{
		MessageToSMSResultCallbackJNI(RESULT_FAIL);
	}

	
	// モードを設定する
	public synchronized  void SetMailMode(int mode)
	{
		MailMode = mode;
	}

	// メール・SMSのコールバック汎用
	public synchronized void onActivityResult(int mode)
	{
		// Any other mode reports nothing; ModeSMS also reports success here.
		switch (mode)
		{
			case ModeMail:
				SendMailCallback(); break;
				
			case ModeSMS:
				SendSMSCallbackSuccess(); break;
		}
	}
	
	public synchronized void onActivityResultForSelectAddress(Activity activity, Intent intent, ContentResolver cr)
	{
		// intentがnullの時=アドレス帳でキャンセルボタンを押した時
		if (intent == null)
			return;
		
		// intent.getData() is the content URI of the chosen contact.
		Cursor cursor = cr.query(intent.getData(), null, null, null, null);
		if (cursor.moveToFirst())
		{
			String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			
			switch (MailMode)
			{
				case ModeMail:
					// An empty address from the lookup is still handed to SendMail.
					SendMail(activity, GetMailAddressFromId(cr, id));
					break;
					
				case ModeSMS:
					SendSMS(activity, GetPhoneNumberFromId(cr, id));
					break;
			}
		}
		// Closed only after the send has been started, because SendMail and SendSMS run inside the
		// block above.
		cursor.close();
	}
	
	
	/* 関数コールバック */
	private native void MessageToMailResultCallbackJNI(int parameter);
	private native void MessageToSMSResultCallbackJNI(int parameter);
}
