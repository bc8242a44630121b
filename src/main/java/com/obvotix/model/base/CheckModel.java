/*
 * Carries a pass/fail flag with an optional message. The no-argument constructor means failure
 * with a preset busy message, while the flag-only constructor leaves the message null.
 */
package com.obvotix.model.base;

public class CheckModel {
    private boolean isCheck;
    private String msg;

    public CheckModel(boolean checked) {
        this.isCheck = checked;
        msg=null;
    }

    public CheckModel() {
    	this.isCheck=false;
    	this.msg="系统繁忙";
	}
    
    public CheckModel(boolean checked ,String msg) {
        this.isCheck = checked;
        this.msg=msg;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        this.isCheck = check;
    }



	public String getMsg() {
		return msg;
	}



	public void setMsg(String msg) {
		this.msg = msg;
	}


}
