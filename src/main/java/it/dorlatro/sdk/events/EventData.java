/*
 * Holds one business event for the tracker: its key, amount and label. The constructor always sets
 * state to 1, and the fields are package-private, so only code in the same package reads them.
 */
package it.dorlatro.sdk.events;

/**
 * EventData
 *
 * イベントのデータクラス
 *
 */
public final class EventData {
	
	// -------------------------------------------------------
	// メンバ変数	//
	// -------------------------------------------------------
	
	String key;
	float amount;
	String label;
	int state;
	
	// -------------------------------------------------------
	//	コンストラクタ	//
	// -------------------------------------------------------
	
	/**
     * コンストラクタ
     * @param key イベントのキー
     */
    public EventData(String key, float amount, String label) {
		this.key = key;
		this.amount = amount;
		this.label = label;
		this.state = 1;
    }
	
}
