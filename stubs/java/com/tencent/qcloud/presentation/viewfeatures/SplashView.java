// Stand-in for the IM demo's SplashView: a launch screen that moves on to the home screen.
package com.tencent.qcloud.presentation.viewfeatures;

public interface SplashView {
    void navToHome();
}
