package androidx.fragment;

/**
 * View tag resource ids used by the fragment library.
 */
public final class R$id {

    /**
     * Ids are non-final ints, so uses read the current value rather than a compile-time constant.
     */
    public static int fragment_container_view_tag = 2131362243;

    public static int visible_removing_fragment_view_tag = 2131363156;

    public static int special_effects_controller_view_tag = 2131363033;
}
