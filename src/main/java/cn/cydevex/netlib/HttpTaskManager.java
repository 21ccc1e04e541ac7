package cn.cydevex.netlib;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Queues tasks and runs at most maxRunning of them at once. Used from the main thread only.
 */
public class HttpTaskManager {
    private final int _maxRunning;
    private final LinkedList<HttpTask> _waiting = new LinkedList<HttpTask>();
    private final HashSet<HttpTask> _running = new HashSet<HttpTask>();

    public HttpTaskManager(int maxRunning) {
        _maxRunning = maxRunning;
    }

    /**
     * A prior task goes to the head of the queue, so the latest prior task starts next.
     */
    public void addTask(HttpTask task, boolean isPrior) {
        task._manager = this;
        if (isPrior) {
            _waiting.addFirst(task);
        } else {
            _waiting.addLast(task);
        }
        startWaiting();
    }

    boolean removeWaiting(HttpTask task) {
        return _waiting.remove(task);
    }

    void onTaskEnd(HttpTask task) {
        _running.remove(task);
        startWaiting();
    }

    private void startWaiting() {
        while (_running.size() < _maxRunning && !_waiting.isEmpty()) {
            HttpTask task = _waiting.removeFirst();
            _running.add(task);
            task.execute();
        }
    }
}
