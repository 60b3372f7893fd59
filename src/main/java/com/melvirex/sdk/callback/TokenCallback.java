package com.melvirex.sdk.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvirex.sdk.model.result.TokenResult;

public abstract class TokenCallback implements ResultListener {

    /**
     * <p/>
     * •  ResultCode 为 0 表示注册成功，客户端可以通过 TokenResult 对象的 getToken 获取 TOKEN 信息 <br/>
     * •  ResultCode 为 <b>非</b> 0 表示注册失败
     *
     * @param token the token
     */
    public abstract void onToken(TokenResult token);

    @Override
    public final void onResult(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        TokenResult rs = new TokenResult();
        rs.setToken(token);
        rs.setReason(intent.getStringExtra("reason"));
        rs.setCode(intent.getIntExtra("resultCode", 0));
        onToken(rs);

        if (rs.getCode() == 0) {
            SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
            sp.edit().putString("token", token).apply();

        }

    }
}
