// Stand-in for the app server: the start endpoints (login, user info, mapped accounts, news count).
package server;

final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(AppServer s) {
    }
}
