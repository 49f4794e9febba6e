/*
 * Keeps a login account and password in two places in the app's private storage. One is a text
 * file under a subfolder of the files directory, holding the line "account#password". The other is
 * a private SharedPreferences store with the keys "account" and "passwd". Each method first
 * creates the folder and file if they are missing, so a fresh install reads an empty file. The
 * getters use the file first and fall back to the preferences only when the file gives an empty
 * string.
 */
package ixnevio.sdk.utl;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IxnevioSDKSharedPreferences {
	/**
	 * PATHFILE names the folder and DATABASE the preferences store; they hold the same text but
	 * are used separately.
	 */
	private static final String PATHFILE = "sdk185";
	private static final String DATABASE = "sdk185";
	private static final String file = "sdk185account.txt";

	/** 保存account和pwd信息
	 */
	public static void saveSharePreferences(Context context, String id, String password){
		// 文件
		File filePath = context.getFilesDir(); //得到data文件夹目录
		File dir = new File(filePath + File.separator + PATHFILE);

		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		File userfile = new File(filePath + File.separator + PATHFILE + File.separator + file);
		if (!userfile.exists()) {
			try {
				userfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(userfile)));

			// Opening the FileOutputStream truncates the file, so the file always holds just this
			// one line, e.g. "alice#secret".
			bw.write(id + "#" + password);
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This runs even when the file write failed, so the preferences still get the pair.
		SharedPreferences share = context.getSharedPreferences(DATABASE,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("account", id);
		edit.putString("passwd", password);
		edit.commit();
	}

	/** 获取保存的登陆账号，文件中没有时取sharepreference中的
	 */
	public static String getSharePreferencesAccount(Context context){
		// 文件
		File filePath = context.getFilesDir(); //得到data文件夹目录

		File dir = new File(filePath + File.separator + PATHFILE);

		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		File userfile = new File(filePath + File.separator + PATHFILE + File.separator + file);
		if (!userfile.exists()) {
			try {
				userfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedReader br = null;
		String account = "";
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(userfile)));
			String singleline = br.readLine();
			// An empty file makes readLine return null, and split then throws; the catch leaves
			// account as "" so the preferences are used. A line without "#" is taken whole as the
			// account.
			account = singleline.split("#")[0];
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// An empty account from the file counts as missing, not as a real value.
		if ("".equals(account)) {
			SharedPreferences share = context.getSharedPreferences(DATABASE,Context.MODE_PRIVATE);
			account =share.getString("account", "");
		}
		return account;
	}

	/** 获取保存的密码，文件中没有时取sharepreference中的
	 */
	public static String getSharePreferencesPwd(Context context){

		// 文件
		File filePath = context.getFilesDir(); //得到data文件夹目录

		File dir = new File(filePath + File.separator + PATHFILE);

		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		File userfile = new File(filePath + File.separator + PATHFILE + File.separator + file);
		if (!userfile.exists()) {
			try {
				userfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedReader br = null;
		String password = "";
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(userfile)));
			String singleline = br.readLine();
			// Limit 2 keeps every "#" after the first, so "alice#a#b" gives "a#b". A line with no
			// "#" throws on index 1, leaving "" and falling back to "passwd".
			password = singleline.split("#", 2)[1];
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if ("".equals(password)) {
			SharedPreferences share = context.getSharedPreferences(DATABASE,Context.MODE_PRIVATE);
			password =share.getString("passwd", "");
		}
		return password;
	}

	/** 清除保存的密码，文件中只保留账号
	 */
	public static void clearSharePreferencesPwd(Context context){
		// 文件
		File filePath = context.getFilesDir(); //得到data文件夹目录

		File dir = new File(filePath + File.separator + PATHFILE);

		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		File userfile = new File(filePath + File.separator + PATHFILE + File.separator + file);
		if (!userfile.exists()) {
			try {
				userfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter bw = null;
		try {		
			// 先读出账号，再覆盖写入文件
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(userfile)));
			String account;
			try {
				// The account is read and the reader closed before the writer opens, because
				// opening the writer empties the file. If the file is empty, the exception comes
				// first and the file is left untouched.
				account = br.readLine().split("#")[0];
			} finally {
				br.close();
			}
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(userfile)));
			// The account is written with no "#", so later password reads fail over to the
			// preferences, where "passwd" is "".
			bw.write(account);
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		SharedPreferences share = context.getSharedPreferences(DATABASE,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		// The password is set to "" rather than removed, which the getters treat the same as
		// missing.
		edit.putString("passwd","");
		edit.commit();
	}
}
