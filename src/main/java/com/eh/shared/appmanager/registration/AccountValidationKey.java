/*
 * Gson-mapped holder for a package name, receipt and signature under capitalized JSON keys.
 */
package com.eh.shared.appmanager.registration;

import com.google.gson.annotations.SerializedName;

public class AccountValidationKey {
	@SerializedName("PackageName")
	public String packageName;

	@SerializedName("Receipt")
	public String receipt;

	@SerializedName("Signature")
	public String signature;
}
