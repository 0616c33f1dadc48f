/*
 * Gives each signup step page a public IStepCallback field and requires every subclass to accept a
 * callback through registerStepCallback, which the hosting activity calls.
 */
package com.evroren.lib.ui.login.steps.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evroren.lib.ui.login.callback.IStepCallback;

public abstract class BaseStepFragment extends Fragment {

  public IStepCallback iStepCallback;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public abstract void registerStepCallback(IStepCallback iStepCallback);
}
