// Stand-in for the stage/service runtime (worker.*), which can't be had: a small working
// replacement. See ServiceWorker for what it does.
package worker;

public class Worker {
    public static Environ newEnviron() {
        return new Environ();
    }

    public static ServiceWorker newServiceWorker(Environ env) {
        return new ServiceWorker(env);
    }
}
