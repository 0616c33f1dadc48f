/*
 * Walks a user through seven pager pages of signup questions and gathers the answers into one
 * CurrentUser. The user comes in as JSON in the launching intent, or from saved state after a
 * recreation, and goes back as JSON in a RESULT_OK intent. Each page gets this activity as its
 * IStepCallback. Pages report answers through the onUser methods, which write into the shared
 * user, and ask to move on through onNextStep. Back navigation walks the pages in reverse, and a
 * progress bar follows the selected page.
 */
package com.evroren.lib.ui.login.steps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.gson.AppGson;
import com.velrotor.ui.R;
import com.velrotor.ui.components.pager.adapter.GeneralPagerAdapter;
import com.velrotor.ui.components.pager.model.GeneralTabs;
import com.velrotor.ui.components.pager.util.AppViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginStepsActv extends BaseActivity implements IStepCallback {

  /**
   * Pager indices in the order addSteps adds the pages; onNextStep switches on them.
   */
  private static final int STEP_EMAIL = 0;
  private static final int STEP_FIRST_NAME = 1;
  private static final int STEP_BIRTHDAY = 2;
  private static final int STEP_GENDER = 3;
  private static final int STEP_GENDER_SHOW = 4;
  private static final int STEP_HOW_JEW = 5;
  private static final int STEP_PICTURE = 6;

  private ImageView backButton;

  private ProgressBar progressBar;
  private ViewPager viewPager;

  private List<GeneralTabs> items;

  /**
   * The user being filled in. It stays null when neither the intent nor saved state supplies one,
   * and then every answer callback is ignored.
   */
  private CurrentUser user;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_steps_actv);

    // The intent extra is read first so that saved state, when present, replaces it and keeps the
    // answers given before the recreation.
    getBundleExtra();
    if (savedInstanceState != null) {
      user = AppGson.getInstance().getGson().fromJson(savedInstanceState.getString(CurrentUser.class.getSimpleName()), CurrentUser.class);
    }
    // Views are looked up and the list is created before the next calls, which use them.
    // addProgress must come after addSteps because it reads the page count that addSteps fills in.
    initItems();
    addOnBackAction();
    addSteps();
    addProgress();
  }

  /**
   * The user with the answers given so far, read back when the activity is recreated.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(CurrentUser.class.getSimpleName(), AppGson.getInstance().objectToJson(user));
  }

  /**
   * Step pages the fragment manager restores after a recreation are used by the pager in place of
   * the new ones, so each gets this activity as its callback too.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment instanceof BaseStepFragment) {
      ((BaseStepFragment) fragment).registerStepCallback(this);
    }
  }

  private void getBundleExtra() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      String jsonUser = bundle.getString(CurrentUser.class.getSimpleName());
      user = AppGson.getInstance().getGson().fromJson(jsonUser, CurrentUser.class);
    }
  }

  private void initItems() {
    backButton = (ImageView) findViewById(R.id.button_back);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    viewPager = (ViewPager) findViewById(R.id.view_pager);

    items = new ArrayList<>();
  }

  private void addOnBackAction() {
    // The back button may be absent from the layout; then only the system back key steps back.
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }
  }

  private void addSteps() {
    if (items != null && viewPager != null) {

      LoginStep1Fragment step1 = new LoginStep1Fragment();
      // Each new page gets this activity as its callback before it is handed to the adapter.
      step1.registerStepCallback(this);

      LoginStep2Fragment step2 = new LoginStep2Fragment();
      step2.registerStepCallback(this);

      LoginStep3Fragment step3 = new LoginStep3Fragment();
      step3.registerStepCallback(this);

      LoginStep4Fragment step4 = new LoginStep4Fragment();
      step4.registerStepCallback(this);

      LoginStep5Fragment step5 = new LoginStep5Fragment();
      step5.registerStepCallback(this);

      LoginStep6Fragment step6 = new LoginStep6Fragment();
      step6.registerStepCallback(this);

      LoginStep7Fragment step7 = new LoginStep7Fragment();
      step7.registerStepCallback(this);

      items.add(new GeneralTabs(step1, ""));
      items.add(new GeneralTabs(step2, ""));
      items.add(new GeneralTabs(step3, ""));
      items.add(new GeneralTabs(step4, ""));
      items.add(new GeneralTabs(step5, ""));
      items.add(new GeneralTabs(step6, ""));
      items.add(new GeneralTabs(step7, ""));

      // Runs only after all seven pages are in the list, since it is given the full list.
      AppViewPagerUtil.getInstance().setOffscreenPageLimit(viewPager, items);

      GeneralPagerAdapter adapter =
          new GeneralPagerAdapter(getSupportFragmentManager(), items);
      viewPager.setAdapter(adapter);
    }
  }

  private void addProgress() {
    if (viewPager != null) {
      // Max is the page count, 7. The current page i shows as i + 1, so the first page reads 1/7
      // and the last reads 7/7.
      progressBar.setMax(items.size());
      progressBar.setProgress(viewPager.getCurrentItem() + 1);

      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

          // Fires for swipes and also for the setCurrentItem calls in onNextStep and
          // onBackPressed, so the bar follows every page change.
          progressBar.setProgress(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      });
    }
  }

  @Override
  public void onNextStep() {
    // Pages 0 to 5 move forward one page, e.g. from STEP_BIRTHDAY (2) to 3. The last page,
    // STEP_PICTURE (6), falls to default and stays, so leaving it goes through onDoneStep.
    int current = viewPager.getCurrentItem();
    switch (current) {
      case STEP_EMAIL: {
        viewPager.setCurrentItem(current + 1);
        break;
      }
      case STEP_FIRST_NAME: {
        viewPager.setCurrentItem(current + 1);
        break;
      }
      case STEP_BIRTHDAY: {
        viewPager.setCurrentItem(current + 1);
        break;
      }
      case STEP_GENDER: {
        viewPager.setCurrentItem(current + 1);
        break;
      }
      case STEP_GENDER_SHOW: {
        viewPager.setCurrentItem(current + 1);
        break;
      }
      case STEP_HOW_JEW: {
        viewPager.setCurrentItem(current + 1);
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Each answer callback writes into the shared user only when one exists; the value is stored as
   * given, with no check.
   */
  @Override
  public void onUserEmail(String email) {
    if (user != null) {
      user.setEmail(email);
    }
  }

  @Override
  public void onUserFirstName(String firstName) {
    if (user != null) {
      user.setDisplayName(firstName);
    }
  }

  @Override
  public void onUserBirthDay(String birthDay) {
    if (user != null) {
      user.setBirthday(birthDay);
    }
  }

  @Override
  public void onUserGender(String gender) {
    if (user != null) {
      user.setGender(gender);
    }
  }

  @Override
  public void onUserGenderShow(String genderShow) {
    if (user != null) {
      // The gender-shown answer is stored through setmWith.
      user.setmWith(genderShow);
    }
  }

  @Override
  public void onUserHowJew(String howJew) {
    if (user != null) {
      user.setHowJew(howJew);
    }
  }

  @Override
  public void onUserImage(String image) {
    if (user != null) {
      user.setProfile_pic_url(image);
    }
  }

  @Override
  public void onDoneStep() {
    // Sends the user back under the same key it was read with, CurrentUser's simple class name, so
    // the caller can parse it the same way.
    Intent result = new Intent();
    result.putExtra(
        CurrentUser.class.getSimpleName(), AppGson.getInstance().objectToJson(user));
    setResult(RESULT_OK, result);
    finish();
  }

  @Override
  public void onBackPressed() {
    // On any later page, back steps one page back, e.g. from 3 to 2, which sets the bar to 3/7.
    // Only on page 0 does the default back run. The on-screen back button lands here too.
    int current = viewPager.getCurrentItem();
    if (current == 0) {
      super.onBackPressed();
    } else {
      viewPager.setCurrentItem(current - 1);
    }
  }
}
