/*
 * A mutable holder for the name, phone, email and address, with no checks on any of them; every
 * field is null until its setter runs, so anyone reading it must allow for missing details.
 */
package com.belvinor.parse;

/** The billing details of a menu order, kept in the shopping bag and sent with it. */
public class BillingInfo {
	private String firstName;
	private String lastName;
	private String phone;
	private String email;
	private String address;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
