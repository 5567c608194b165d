package app.talvonex;

import com.facebook.login.LoginTargetApp;

// Maps LoginTargetApp ordinals to branch indices for switch statements.
public final class LoginTargetAppSwitchMap
{

    public static final int[] $EnumSwitchMapping$0;

    static 
    {
        // The array is sized from the runtime enum. Targets left unset read 0, so a switch on this
        // map takes its default branch.
        $EnumSwitchMapping$0 = new int[LoginTargetApp.values().length];
        $EnumSwitchMapping$0[LoginTargetApp.INSTAGRAM.ordinal()] = 1;
    }
}
