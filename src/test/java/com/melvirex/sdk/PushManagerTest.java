package com.melvirex.sdk;

import static org.junit.Assert.assertEquals;

import com.melvirex.sdk.callback.TokenCallback;
import com.melvirex.sdk.model.result.TokenResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void registerWithEmptyAppidAnswersCode4() {
        List<TokenResult> results = new ArrayList<>();
        PushManager.getInstance().register(RuntimeEnvironment.getApplication(), "", null, null, new TokenCallback() {
            @Override
            public void onToken(TokenResult token) {
                results.add(token);
            }
        });
        assertEquals(1, results.size());
        assertEquals(4, results.get(0).getCode());
        assertEquals("context or appid is empty", results.get(0).getReason());
    }
}
