package com.valdanix.dto;

/**
 * Stand-in for the maker's platform call result (stubs/core): {@code rc} 0 on success, else an
 * error code with its text in {@code err}; {@code ret} holds what a call returns.
 */
public class Result<T> {
	public static final int RC_SUCCESS = 0;
	public static final int RC_FAILED = 1;

	private int rc;
	private String err;
	private T ret;

	public static <T> Result<T> newSuccess() {
		return new Result<>();
	}

	public static <T> Result<T> newFaild(String err) {
		return newFaild(RC_FAILED, err);
	}

	public static <T> Result<T> newFaild(int rc, String err) {
		Result<T> result = new Result<>();
		result.setRc(rc);
		result.setErr(err);
		return result;
	}

	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public T getRet() {
		return ret;
	}

	public void setRet(T ret) {
		this.ret = ret;
	}

	@Override
	public String toString() {
		return "Result{rc=" + rc + ", err=" + err + ", ret=" + ret + "}";
	}
}
