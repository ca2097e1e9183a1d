package com.evretec.smartposapi.card.rf;

/**
 * 寻卡结果转发：找到卡后停止寻卡，把结果交给 checkCard 的监听者
 */
class SearchCallbackForwarder implements NfcSearchCallback {
	private final NfcDriver driver;

	SearchCallbackForwarder(NfcDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onSearchResult(int state, int cardType, byte[] uid, byte[] atqa, byte[] sak) {
		driver.stopCheckCard();
		if (driver.listener != null) {
			driver.listener.onSearchResult(state, cardType, uid, atqa, sak);
		}
	}
}
