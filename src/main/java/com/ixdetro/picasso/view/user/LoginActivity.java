package com.ixdetro.picasso.view.user;

/**
 * The login screen under its other name (LoginUtil closes either after a login): the same screen
 * as UserLoginActivity, which everything opens.
 */
public class LoginActivity extends UserLoginActivity {
}
