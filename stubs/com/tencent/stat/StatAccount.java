// Stand-in for Tencent MTA's StatAccount: an account id to report.
package com.tencent.stat;

public class StatAccount {
	private final String account;

	public StatAccount(String account) {
		this.account = account;
	}

	@Override
	public String toString() {
		return "StatAccount(" + account + ")";
	}
}
