package app.talvonex;

import com.facebook.FacebookRequestError.Category;

// Maps error category ordinals to branch indices for switch statements.
public final class ErrorCategorySwitchMap
{

    public static final int[] $EnumSwitchMapping$0;

    static 
    {
        // Categories not set below keep 0 and fall to the switch default branch.
        $EnumSwitchMapping$0 = new int[Category.values().length];
        $EnumSwitchMapping$0[Category.OTHER.ordinal()] = 1;
        $EnumSwitchMapping$0[Category.LOGIN_RECOVERABLE.ordinal()] = 2;
        $EnumSwitchMapping$0[Category.TRANSIENT.ordinal()] = 3;
    }
}
