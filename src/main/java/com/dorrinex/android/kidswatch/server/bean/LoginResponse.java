/*
 * Holds the login reply: resultCode and resultMsg describe the outcome. The nested Data supplies
 * the user's id, token, watch count and profile fields through flat getters.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class LoginResponse {
	private String returnCode;
    private int resultCode;  
    private Data data;  
    private String resultMsg;

    public int getResultCode() {  
        return this.resultCode;  
    }

    /**
     * Reads through data, so this and every profile getter throws NullPointerException if data is
     * null. The int fields read 0 when never set.
     */
    public int getUserId() {  
        return data.userId;  
    }

    /**
     * Writes into the existing Data rather than creating one, so data must already be non-null.
     * setToken follows the same rule.
     */
    public void setUserIds(int userId) {  
        this.data.userId=userId;  
    }  
 
    public String getToken() {
        return data.token;
    } 

    public int getWatchNum() {
        return data.watchNum;
    }
    
    public String getNickName() {
        return data.nickName;
    }
    
    public String getAvatar() {
        return data.avatar;
    }
    
    public String getAddress() {
        return data.address;
    }    
    
    public String getEmail() {
        return data.email;
    } 
    
    public String getQq() {
        return data.qq;
    }
    
    public String getWeixin() {
        return data.weixin;
    }
    
    public void setToken(String token) {
        this.data.token=token;
    }    
    
    public String getResultMsg() {  
        return this.resultMsg;  
    }  
    public boolean isFunctionOK() {
    	if(0 == this.resultCode)
    		return true;
    	else
    		return false;
    }
    
    public class Data {
    	private int userId;
        private String token;
        private int watchNum;
        private String nickName;
        private String avatar;
        private String address;
        private String email;
        private String qq;
        private String weixin;
    }
}
