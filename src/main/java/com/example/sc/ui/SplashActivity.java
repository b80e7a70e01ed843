package com.example.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.example.aioxpda.App;
import com.example.aioxpda.R;
import com.example.sc.ui.cache.SPUtil;
import com.torbezo.trustaccess.sdks.VSGService;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_splash);

        // Picks the first real screen and then closes the splash. When the VPN is enabled but the
        // service has no access resource, the VPN login opens. Otherwise, missing or blank stored
        // login info opens the login screen, and any other value opens the home screen.
        if(App.useVpn && !VSGService.getInstance().isHaveAccessResource()){
            startActivity(new Intent(SplashActivity.this,VpnLoginActivity.class));
        }else{
            String loginInfo = SPUtil.getLoginInfo(this);
            if(loginInfo==null||loginInfo.trim().length()<1){
                //需要登录
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            }else{
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            }
        }


        // Finishing here removes the splash from the back stack, so Back from the next screen does
        // not return to it.
        this.finish();
    }
}
