/*
 * Plain holder for a section number, name_ar, code and the check_balance and transfere_balance
 * strings, with one getter and setter per field. toString returns name_ar, so list widgets that
 * call toString, such as ArrayAdapter, show that name, which is null if it was never set.
 */
package com.cyvinex.recharge_zain;

public class Section_item {
	int sec;
	String name_ar, code, check_balance, transfere_balance;

	public void setSec(int sec) {
		this.sec = sec;
	}

	public int getSec() {
		return sec;
	}

	public void setName_ar(String name_ar) {
		this.name_ar = name_ar;
	}

	public String getName_ar() {
		return name_ar;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCheck_balance(String check_balance) {
		this.check_balance = check_balance;
	}

	public String getCheck_balance() {
		return check_balance;
	}

	public void setTransfere_balance(String transfere_balance) {
		this.transfere_balance = transfere_balance;
	}

	public String getTransfere_balance() {
		return transfere_balance;
	}

	@Override
	public String toString() {
		return name_ar;
	}
}
