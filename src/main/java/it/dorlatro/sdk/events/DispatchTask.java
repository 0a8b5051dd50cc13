/*
 * Sends one tracking request on its own thread, and the constructor used picks which kind. The
 * no-argument constructor selects the start path, which tracks a start event, starts the session
 * and sets the tracker busy. The action-id, action-id-with-parameters and event-data constructors
 * select paths that report only while the session is active and then clear the busy flag. Each
 * instance holds one mode and its matching fields, and the work runs when the thread is started.
 */
package it.dorlatro.sdk.events;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DispatchTask
 *
 * コンストラクター
 *
 * <param>
 * 　intメッセージ<br><br>
 *  トラッキングタスクに設定するメッセージ<br>
 * mesage:int<br><br>
 *  0: メッセージなし<br>
 *  1: アプリ開始計測<br>
 *  2: コンバージョナリクリック<br>
 *  3: ビジネスイベント<br>
 *  4: URLスキーマ<br>
 *  5: parameters付きコンバージョナリクリック
 */
public final class DispatchTask extends Thread {

	// -------------------------------------------------------
	//	プライベートメンバ変数
	// -------------------------------------------------------

	private int mode = 0;
	/**
	 * Zero means no action id, and the click paths then fall back to key.
	 */
	private int actionId = 0;
	private String key = null;
	private Intent intent = null;
	private Map params = null;
	private EventData data = null;

	// -------------------------------------------------------
	//	コンストラクタ	//
	// -------------------------------------------------------

	/**
	 * コンストラクタ
	 * アプリ開始計測の際に呼び出されます(mode:1)
	 */
	public DispatchTask() {
		mode = 1;
	}

	/**
	 * コンストラクタ
	 * CVクリック計測の際に呼び出されます(mode:2)
	 * @param actionId CVクリックに設定したにIDを指定
	 */
	public DispatchTask(int actionId) {
		mode = 2;
		this.actionId = actionId;
	}

    /**
     * コンストラクタ
     * CVクリック計測の際に呼び出されます(mode:5)
     * @param actionId CVクリックに設定したにIDを指定
     * @param params カスタムパラメータ一覧を指定
     */
    public DispatchTask(int actionId, Map params) {
        mode = 5;
        this.actionId = actionId;
        this.params = params;
    }

	/**
	 * コンストラクタ
	 * ビジネスイベント計測の際に呼び出されます(mode:3)
	 * @param data EventData形式のイベントのデータクラス
	 */
    public DispatchTask(EventData data) {
        mode = 3;
        this.data = data;
    }

    // -------------------------------------------------------
    //	パブリックメソッド
    // -------------------------------------------------------

	/**
	 * メッセージモード別実処理実行メソッド
	 */
	@Override
	public final void run() {

		// Mode values follow the class comment; a mode with no matching case, such as 0, does
		// nothing.
		switch (mode) {
			case 1:
				// アプリ開始計測
				EventTracker.track("start_event");
				SessionManager.start();
				EventTracker.setBusy(true);
				break;
			case 5:
                // Sent only with an active session and a non-empty map; otherwise nothing is
                // tracked and busy is left unchanged.
                if (SessionManager.isActive() && (params != null && !params.isEmpty())) {
                    if (actionId != 0) {
                        EventTracker.trackAction(actionId, params);
                        EventTracker.setBusy(false);
                    } else if (key != null && params != null) {
                        EventTracker.track(key, params);
                        EventTracker.setBusy(false);
                    }
                }
                break;
			case 4:
			{
				// URLスキーマ計測
				String url = intent.getData().toString();
				Map parameters = new HashMap<String, String>();

				// An empty uri string leaves parameters empty, so the start event is still
				// tracked, just without a url_scheme entry.
				if (url != null && url.length() > 0) {
					JSONObject json = new JSONObject();
					try {
						json.put("url_scheme", url);
						// The url goes into a one-field JSON object keyed url_scheme, and that
						// object's text is stored under the key parameters.
						parameters.put("parameters" , json.toString());
					} catch (JSONException ignored) {
					}
				}
				// Tracking comes before the session start here, in the same order as mode 1.
				EventTracker.track("start_event", parameters);
				SessionManager.start();
				EventTracker.setBusy(true);
				break;
			}
			case 2:
				// CVクリック計測
				if (SessionManager.isActive()) {
					if (actionId != 0) {
						EventTracker.trackAction(actionId);
						EventTracker.setBusy(false);
					} else if (key != null) {
						EventTracker.track(key);
						EventTracker.setBusy(false);
					}
				}
				break;
			case 3:
				// ビジネスイベント計測
				if (SessionManager.isActive() && data != null) {
					EventTracker.trackEvent(data);
					EventTracker.setBusy(false);
				}
				break;
		}
	}
}
