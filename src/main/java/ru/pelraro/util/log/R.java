package ru.pelraro.util.log;

public final class R {
    public static final class styleable {
        public static final int SlideStackView_closedSlideVisibilityOffset = 0;
        public static final int SlideStackView_drawShadowForFirstSlide = 8;
        public static final int SlideStackView_drawShadowForLastSlide = 7;
        public static final int SlideStackView_lastSlideTransition = 6;
        public static final int SlideStackView_leftOverScrollInFling = 5;
        public static final int SlideStackView_multipleClosedSlideVisibilityOffset = 1;
        public static final int SlideStackView_rightOverScrollInFling = 4;
        public static final int SlideStackView_shadow = 2;
        public static final int SlideStackView_shadowRight = 3;
        public static final int SlideStackView_touchExtension = 9;
        public static final int[] SlideStackView = {
                R.attr.closedSlideVisibilityOffset, R.attr.multipleClosedSlideVisibilityOffset, R.attr.shadow,
                R.attr.shadowRight, R.attr.rightOverScrollInFling, R.attr.leftOverScrollInFling,
                R.attr.lastSlideTransition, R.attr.drawShadowForLastSlide,
                R.attr.drawShadowForFirstSlide, R.attr.touchExtension
        };
    }

    public static final class id {
        public static final int slide_stack_view_info = 2131689543;
    }

    public static final class attr {
        public static final int closedSlideVisibilityOffset = 2130772449;
        public static final int drawShadowForFirstSlide = 2130772457;
        public static final int drawShadowForLastSlide = 2130772456;
        public static final int lastSlideTransition = 2130772455;
        public static final int leftOverScrollInFling = 2130772454;
        public static final int multipleClosedSlideVisibilityOffset = 2130772450;
        public static final int rightOverScrollInFling = 2130772453;
        public static final int shadow = 2130772451;
        public static final int shadowRight = 2130772452;
        public static final int touchExtension = 2130772458;
    }
}
