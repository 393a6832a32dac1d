package com.brarolix.SNG1.resources;

/**
 * xml 경로 지정에 필요한 resource ID 선언을 위한 클래스.
 *
 */
public final class R {
    private R() {}

    /**
     * xml resource ID class.
     */
    public static final class xml {
        private xml() {}

        public static final int mtg_provider_paths = 0x7f0f0000;
    }
}
