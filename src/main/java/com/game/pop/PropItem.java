package com.game.pop;

/**
 * An item the game sells, with its pay code and price in fen.
 */
public class PropItem {
	private final String itemId;
	private final String payCode;
	private final int price;

	public PropItem(String itemId, String payCode, int price) {
		this.itemId = itemId;
		this.payCode = payCode;
		this.price = price;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPayCode() {
		return payCode;
	}
}
