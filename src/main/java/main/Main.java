/*
 * Hosts the app's single screen: a drawer layout whose panel holds the filter, a bottom menu and a
 * navigator that swaps the static screen fragments. Menu taps reach onSelect, which asks the
 * navigator to change screen; the navigator reports the shown tag back through onSelectFragment,
 * which updates the menu icons. After every such step validationSwipeFilter unlocks the drawer
 * only on the catalog screens. On a fresh start it registers for push messages and, on first
 * launch, asks for location and storage permissions. The static INSTANCE gives Menu and Topo a
 * Context.
 */
package main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.google.android.gcm.GCMRegistrar;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import filtro.Filtro;

import utils.Dialogs;
import utils.FragmentCustom;
import utils.NavegationFragmentsList;

import java.lang.reflect.Method;

public class Main extends FragmentActivity implements Menu.Call, NavegationFragmentsList.Call {
    AQuery aq;
    Menu menu;
    public NavegationFragmentsList nav;
    /**
     * Points at the most recently created Main; Menu and Topo read it for a Context, so it must be
     * set before they need one.
     */
    public static Main INSTANCE;
    /**
     * Holds the filter panel; its lock mode is recomputed on every navigation step.
     */
    public DrawerLayout mDrawerLayout;
    public Filtro filtro;


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }





    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The screens are the navigator's static fragments, so saved fragments are not restored:
        // a recreated activity is laid out again like a fresh one.
        super.onCreate(null);

        setContentView(R.layout.main);
        // Set before initView so objects built there that read Main.INSTANCE see this activity.
        INSTANCE = this;
        this.initView();

        // The registration below runs only on a fresh start.
        if(savedInstanceState == null) {

            // A failed device or manifest check, or a failed registration, is only logged, so the
            // screen still starts.
            try {
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } catch (Exception e) {
                Log.e("ERRO", e.getMessage());
            }

            try {
                // Ask for permissions only on the first launch
                if(!App.APP.pref.isValidationPreferences("GPS")){
                    Log.e("GPS", "GPS");
                    // The permission check runs on the main thread one second after onCreate.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CheckForCoarseLocationPermission();
                        }
                    },1000);
                }
                App.APP.pref.addCommitPreferences("GPS", "true");
            } catch (Exception e) {

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }



    /**
     * Must run after setContentView because every member below looks up views in the main layout;
     * the navigator is created before Menu, whose click handlers call back into it through this
     * activity.
     */
    public void initView(){


        this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        this.aq = new AQuery(this);
        this.nav = new NavegationFragmentsList(this, this);
        // Filtro and Menu share this one AQuery, bound to this activity's views.
        this.filtro = new Filtro(this.aq);
        this.menu   = new Menu(aq, this);


        // Any time the drawer opens or closes, the soft keyboard is hidden; opening also logs an
        // analytics event. Failures in either are ignored.
        this.mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    App.APP.addGoogleAnEvent("Navegação", "Load",
                            "Filtrar Por", "Filtros");
                }catch (Exception e) {}
                try {
                    // With no focused view there is no window token to use, so nothing is hidden.
                    View view = Main.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }catch (Exception e) {}
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    View view = Main.this.getCurrentFocus();
                    if(view != null) {
                        InputMethodManager imm = (InputMethodManager) Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }catch (Exception e) {}
            }
        });


    }

    // Runtime permissions are called through reflection
    private void CheckForCoarseLocationPermission() {
        // Below Android M permissions are granted at install time, so nothing is checked or
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean accessCoarseLocationAllowed = false;
            try {
                Method m1 = Activity.class.getMethod("checkSelfPermission", new Class[]{String.class});
                Object result = m1.invoke(this, new Object[]{
                        "android.permission.ACCESS_COARSE_LOCATION"});
                // Any exception leaves the flag false, so the request below is made.
                if(Integer.parseInt(result.toString()) == PackageManager.PERMISSION_GRANTED){
                    accessCoarseLocationAllowed = true;
                }
            } catch (Exception e) {
            }
            if (!accessCoarseLocationAllowed) {

                try {
                    // Only the coarse location grant is checked, but all three permissions are
                    // asked for in one request.
                    String[] requestPermissions = {
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    };
                    Method m2 = Activity.class.getMethod("requestPermissions", String[].class, int.class);
                    m2.invoke(this, requestPermissions, 74565);
                } catch (Exception e1) {}
            }
        }

    }





    public void openMenu(){

        // The view with id menu is the drawer panel; openMenu and closeMenu both act on it, and
        // the open call still works while the drawer is locked closed.
        mDrawerLayout.openDrawer(aq.id(R.id.menu).getView());

    }

    public void closeMenu(){
        mDrawerLayout.closeDrawer(aq.id(R.id.menu).getView());

    }


    @Override
    public void onBackPressed() {
        // The navigator handles the back step; the lock mode is then recomputed for whatever
        // screen is now current.
        nav.onBack();
        validationSwipeFilter();
    }












    /**
     * Menu.Call entry: a menu tap replaces the current screen with frag under TAG.
     */
    @Override
    public void onSelect(String TAG, FragmentCustom frag) {
        nav.changeNew(TAG, NavegationFragmentsList.TAG_CURRENT, frag);
        validationSwipeFilter();
    }

    /**
     * Navigator callback: highlights the menu icon that matches the screen now shown.
     */
    @Override
    public void onSelectFragment(String tagBy) {
        menu.change(tagBy);
        validationSwipeFilter();
    }

    /**
     * Example: with TAG_CURRENT_THIS equal to TAG_CATALOGO_LISTA the drawer can be swiped open; on
     * favorites or store location it stays locked closed.
     */
    public void validationSwipeFilter(){

        if(NavegationFragmentsList.TAG_CURRENT_THIS
                .equals(NavegationFragmentsList.TAG_CATALOGO) ||
                NavegationFragmentsList.TAG_CURRENT_THIS
                        .equals(NavegationFragmentsList.TAG_CATALOGO_LISTA)) {
            enabledFilter();
        }else {
            disableFilter();
        }



    }

    /**
     * Called by the navigator. Only the reply "1" acts: it brings up the home screen in a new
     * task, which sends the app to the background without finishing this activity.
     */
    @Override
    public void onBackEnd() {
        Dialogs.addYesNo(this, "Gostaria de sair do aplicativo?", new Dialogs.CALL() {
            @Override
            public void call(String value, int option) {
                if(value.equals("1")) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);

                }
            }
        },"SIM","NÃO");
    }

    /**
     * Locked closed, the drawer ignores swipes but can still be opened from code.
     */
    public void disableFilter(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enabledFilter(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

}
