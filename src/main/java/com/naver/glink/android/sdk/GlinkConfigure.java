package com.naver.glink.android.sdk;

import java.util.Arrays;

/**
 * 글링크 SDK를 초기화 할 때 사용하는 설정 클래스이다.
 */
public class GlinkConfigure {

    /** 빌드 단계. 설정에 따라 연동하는 API 엔드포인트가 달라진다. */
    public enum BuildPhase {
        /** 개발 단계. 개발용 API 서버에 연결한다. */
        DEV,
        /** 스테이지 단계. 스테이지용 API 서버에 연결한다. */
        STAGE,
        /** 실제 단계. 최종 서버에 연결한다. */
        REAL
    }

    /** 바로 지금의 BuildPhase */
    public final BuildPhase buildPhase;

    /** 오픈API를 접속하기 위한 {@code client_id} 값 */
    public final String clientId;

    /** 오픈API를 접속하기 위한 {@code client_secret} 값 */
    public final String clientSecret;

    /** 카페 ID */
    public final int cafeId;

    /** 오픈API를 접속하기 위한 {@code clientName} 값 */
    public final String clientName;

    /** 사용되는 엔드포인트 URL 모음 */
    public final Endpoints endpoints;

    /**
     * Each phase picks a fixed set of endpoints. A null phase makes the switch throw
     * NullPointerException before any field is set.
     */
    GlinkConfigure(BuildPhase buildPhase, String clientId, String clientSecret, String clientName, int cafeId) {
        this.buildPhase = buildPhase;
        switch (this.buildPhase) {
            case DEV:
                this.endpoints = new Endpoints(
                        "http://dev-api.example",
                        "http://dev-upload.example",
                        "http://dev-api.example",
                        "http://dev-plug.example");
                break;
            case STAGE:
                this.endpoints = new Endpoints(
                        "http://stage-api.example",
                        "http://up.cafe.naver.com",
                        "http://stage-api.example",
                        "http://dev-plug.example");
                break;
            case REAL:
                this.endpoints = new Endpoints(
                        "https://openapi.naver.com",
                        "https://up.cafe.naver.com",
                        "http://openapi.naver.com",
                        "http://dev-plug.example");
                break;
            // This is needed so the final endpoints field is definitely assigned on every path. It
            // throws for any phase not listed above.
            default:
                throw new IllegalArgumentException("buildPhase 파라미터가 잘못되었습니다.");
        }

        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.cafeId = cafeId;
        this.clientName = clientName;
    }

    /**
     * 개발 단계용 글링크 설정객체를 만들어준다.
     * <p>
     * 개발 단계(DEV), 클라이언트/카페 정보를 모두 비운 글링크 설정 객체를 만들어준다.
     * </p>
     */
    static GlinkConfigure createDevDefault() {
        // This uses DEV, so anything built from this configuration targets the DEV endpoints.
        return new GlinkConfigure(BuildPhase.DEV, "", "", "", 0);
    }

    /**
     * 호스트 주소가 이 SDK에서 사용하는 오픈API 주소가 맞는지 확인한다.
     *
     * @param host 확인하려는 호스트 주소
     * @return 해당 호스트 주소가 맞으면 {@code true}
     */
    public boolean isKnownHost(String host) {
        // The match is exact, scheme included, against the two open API URLs only. cafeUrl and
        // plugUrl never count as known.
        return Arrays.asList(
                this.endpoints.openApiUrl,
                this.endpoints.openApiHttpUrl
        ).contains(host);
    }

    /**
     * 호출되는 엔드포인트 URL 모음
     */
    public static class Endpoints {

        /**
         * 오픈API 엔드포인트
         */
        public final String openApiUrl;

        /**
         * 카페 엔드포인트
         */
        public final String cafeUrl;

        /**
         * http 오픈API 엔드포인트
         */
        public final String openApiHttpUrl;

        /**
         * plug API 엔드포인트
         */
        public final String plugUrl;

        /**
         * The order is openApiUrl, cafeUrl, openApiHttpUrl, plugUrl. All four are Strings, so
         * swapping two still compiles.
         */
        Endpoints(String openApiUrl, String cafeUrl, String openApiHttpUrl, String plugUrl) {
            this.openApiUrl = openApiUrl;
            this.cafeUrl = cafeUrl;
            this.openApiHttpUrl = openApiHttpUrl;
            this.plugUrl = plugUrl;
        }
    }

}
