// Stand-in for the QQ SDK's error (com.tencent.tauth): plain data holder.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
