package com.evroren.lib.ui.login.callback;

/**
 * What a sign-up step page reports to its host: the value the user gave, then the move to the next
 * page, or the end of the flow.
 */
public interface IStepCallback {

    void onNextStep();

    void onDoneStep();

    void onUserEmail(String email);

    void onUserFirstName(String firstName);

    void onUserBirthDay(String birthDay);

    void onUserGender(String gender);

    void onUserGenderShow(String genderShow);

    void onUserHowJew(String howJew);

    void onUserImage(String image);
}
