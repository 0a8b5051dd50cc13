/*
 * Saves and restores a PurchaseData in an app-private text file made of alternating key and value
 * lines. Each save method rewrites the whole file with a growing set of keys and stamps a matching
 * saveState tag on the object. The sets are: request purchase, then request billing, then purchase
 * finished, then activity result. loadState resets the object, then fills in whichever keys it
 * finds, in any order. I/O failures are swallowed, so callers cannot tell whether a save or load
 * succeeded.
 */
package jp.co.ralterel.sp.nimo;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveStateStore {
	/**
	 * Shared by every method. Call setFileName before saving or loading to use another file.
	 */
	private String fileName = "test.txt";

	public final void deleteSaveFile(Activity activity) {
		activity.deleteFile(fileName);
	}

	public final void loadState(Activity activity, PurchaseData purchaseData) {
		// Resets first so keys absent from the file keep their defaults. After a request purchase
		// save, for example, uid, token and developerPayload load as null.
		purchaseData.reset();
		BufferedReader _bufferedReader = null;
		try {
			// If the file is missing this throws FileNotFoundException, an IOException caught
			// below, and the object stays reset.
			FileInputStream _fileInputStream = activity
					.openFileInput(fileName);
			_bufferedReader = new BufferedReader(new InputStreamReader(
					_fileInputStream));
			// Each pass reads one key line and, if the key is known, the next line as its value.
			// End of file at either point ends the loop.
			while (true) {
				String str = _bufferedReader.readLine();
				if (str == null) {
					break;
				}

				if (str.equals("m_sSaveState")) {
					if ((str = _bufferedReader.readLine()) != null) {
						// The writers concatenate fields into strings, so a field saved as null
						// comes back as the four-letter text "null" rather than Java null.
						purchaseData.saveState = str;
					} else {
						break;
					}
					continue;
				}

				if (str.equals("m_sUID")) {
					if ((str = _bufferedReader.readLine()) != null) {
						purchaseData.uid = str;
					} else {
						break;
					}
					continue;
				}
				if (str.equals("m_sApkName")) {
					if ((str = _bufferedReader.readLine()) != null) {
						purchaseData.apkName = str;
					} else {
						break;
					}
					continue;
				}
				if (str.equals("m_sProductID")) {
					if ((str = _bufferedReader.readLine()) != null) {
						purchaseData.productId = str;
					} else {
						break;
					}
					continue;
				}
				if (str.equals("m_pPurchase")) {
					if ((str = _bufferedReader.readLine()) != null) {
						purchaseData.purchaseData = str;
					} else {
						break;
					}
					continue;
				}
				if (str.equals("m_pTOKEN")) {
					if ((str = _bufferedReader.readLine()) != null) {
						purchaseData.token = str;
					} else {
						break;
					}
					continue;
				}
				if (str.equals("m_pDevelopperPayload")) {
					if ((str = _bufferedReader.readLine()) != null) {
						purchaseData.developerPayload = str;
					} else {
						break;
					}
					continue;
				}
				if (str.equals("m_jPurchaseJson")) {
					if ((str = _bufferedReader.readLine()) != null) {
						// A value that is not valid JSON prints the trace and stops reading.
						// Fields read before it keep their values, and purchaseJson stays null.
						JSONObject _JSONObject = null;
						try {
							_JSONObject = new JSONObject(str);
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}
						purchaseData.purchaseJson = _JSONObject;
					} else {
						break;
					}
					continue;
				}
				// Unknown key: skip its value line
				if ((str = _bufferedReader.readLine()) == null) {
					break;
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				// The reader is null when openFileInput failed, so the null check avoids closing
				// nothing.
				if (_bufferedReader != null) {
					_bufferedReader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public final void setFileName(String _fileName) {
		fileName = _fileName;
	}

	public final void saveRequestPurchaseState(PurchaseData purchaseData,
			Activity activity) {
		BufferedWriter _bufferedWriter = null;
		try {
			FileOutputStream _fileOutputStream = activity
					.openFileOutput(fileName, 0);
			_bufferedWriter = new BufferedWriter(new OutputStreamWriter(
					_fileOutputStream));
			// Sets the tag on the object too, so the in-memory saveState matches what the file
			// will hold.
			purchaseData.saveState = "requestPurchaseSave";
			_bufferedWriter.append("m_sSaveState");
			_bufferedWriter.append("\n");
			_bufferedWriter.append(purchaseData.saveState + "\n");
			_bufferedWriter.append("m_sApkName\n");
			_bufferedWriter.append(purchaseData.apkName + "\n");
			_bufferedWriter.append("m_sProductID\n");
			_bufferedWriter.append(purchaseData.productId + "\n");
			_bufferedWriter.flush();
		} catch (IOException e) {
		} finally {
			try {
				_bufferedWriter.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes everything the request purchase save writes, plus uid and developerPayload.
	 */
	public final void saveRequestBillingState(PurchaseData purchaseData,
			Activity activity) {
		BufferedWriter _bufferedWriter = null;
		try {
			FileOutputStream _fileOutputStream = activity
					.openFileOutput(fileName, 0);
			_bufferedWriter = new BufferedWriter(new OutputStreamWriter(
					_fileOutputStream));
			purchaseData.saveState = "requestBillingSave";
			_bufferedWriter.append("m_sSaveState\n");
			_bufferedWriter.append(purchaseData.saveState + "\n");
			_bufferedWriter.append("m_sApkName\n");
			_bufferedWriter.append(purchaseData.apkName + "\n");
			_bufferedWriter.append("m_sProductID\n");
			_bufferedWriter.append(purchaseData.productId + "\n");
			_bufferedWriter.append("m_sUID\n");
			_bufferedWriter.append(purchaseData.uid + "\n");
			_bufferedWriter.append("m_pDevelopperPayload\n");
			_bufferedWriter.append(purchaseData.developerPayload + "\n");
			_bufferedWriter.flush();
		} catch (IOException e) {
		} finally {
			try {
				_bufferedWriter.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * True only when the app-private file with the current fileName exists. It turns false after
	 * deleteSaveFile.
	 */
	public final boolean hasSaveFile(Activity activity) {
		boolean exists;
		File saveFile = activity.getFileStreamPath(fileName);
		exists = false;
		if (saveFile != null)
			exists = saveFile.exists();
		return exists;
	}

	/**
	 * Writes everything the request billing save writes, plus the raw purchase data and token.
	 */
	public final void savePurchaseFinishedState(PurchaseData purchaseData,
			Activity activity) {
		BufferedWriter _bufferedWriter = null;
		try {
			FileOutputStream _FileOutputStream = activity.openFileOutput(
					fileName, 0);
			_bufferedWriter = new BufferedWriter(new OutputStreamWriter(
					_FileOutputStream));
			purchaseData.saveState = "PurhcaseFiniShedSave";
			_bufferedWriter.append("m_sSaveState\n");
			_bufferedWriter.append(purchaseData.saveState + "\n");
			_bufferedWriter.append("m_sApkName\n");
			_bufferedWriter.append(purchaseData.apkName + "\n");
			_bufferedWriter.append("m_sProductID\n");
			_bufferedWriter.append(purchaseData.productId + "\n");
			_bufferedWriter.append("m_sUID\n");
			_bufferedWriter.append(purchaseData.uid + "\n");
			_bufferedWriter.append("m_pPurchase\n");
			_bufferedWriter.append(purchaseData.purchaseData + "\n");
			_bufferedWriter.append("m_pTOKEN\n");
			_bufferedWriter.append(purchaseData.token + "\n");
			_bufferedWriter.append("m_pDevelopperPayload\n");
			_bufferedWriter.append(purchaseData.developerPayload + "\n");
			_bufferedWriter.flush();
		} catch (IOException e) {
		} finally {
			try {
				_bufferedWriter.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes every key loadState knows. purchaseJson must be non-null here because toString is
	 * called on it.
	 */
	public final void saveActivityResultState(PurchaseData purchaseData,
			Activity activity) {
		BufferedWriter _bufferedWriter = null;
		try {
			FileOutputStream _fileOutputStream = activity.openFileOutput(
					fileName, 0);
			_bufferedWriter = new BufferedWriter(new OutputStreamWriter(
					_fileOutputStream));
			purchaseData.saveState = "ActivityResult";
			_bufferedWriter.append("m_sSaveState\n");
			_bufferedWriter.append(purchaseData.saveState + "\n");
			_bufferedWriter.append("m_sApkName\n");
			_bufferedWriter.append(purchaseData.apkName + "\n");
			_bufferedWriter.append("m_sProductID\n");
			_bufferedWriter.append(purchaseData.productId + "\n");
			_bufferedWriter.append("m_sUID\n");
			_bufferedWriter.append(purchaseData.uid + "\n");
			_bufferedWriter.append("m_pPurchase\n");
			_bufferedWriter.append(purchaseData.purchaseData + "\n");
			_bufferedWriter.append("m_pTOKEN\n");
			_bufferedWriter.append(purchaseData.token + "\n");
			_bufferedWriter.append("m_pDevelopperPayload\n");
			_bufferedWriter.append(purchaseData.developerPayload + "\n");
			_bufferedWriter.append("m_jPurchaseJson\n");
			// JSONObject.toString without indentation emits one line and escapes embedded
			// newlines, which loadState needs because it reads the value as a single line.
			_bufferedWriter.append(purchaseData.purchaseJson.toString() + "\n");
			_bufferedWriter.flush();
		} catch (IOException e) {
		} finally {
			try {
				_bufferedWriter.close();
			} catch (IOException e) {
			}
		}
	}
}
