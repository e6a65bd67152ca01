package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.orb.ORB;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

//A Background connection-local thread that is responsible to process
//socket write operations asynchronous to _socket
class WritingThread extends Thread {
    byte[] bytes;
    int offset;
    int length;
    OutputStream output;
    Exception ex = null;
    Object lock;

    //Task based approach for connection writes
    Connection con;
    Vector taskList;
    Socket _socket;
    ORB _orb;

    public WritingThread(Connection con, Socket s, ORB orb) {
        this.con = con;
        _orb = orb;
        _socket = s;
        taskList = new Vector();
        taskList.clear();
    }

    public void addTask(byte[] bytes, int offset, int length,
                        OutputStream output, Object lock) {
        synchronized (this) {
            this.bytes = bytes;
            this.offset = offset;
            this.length = length;
            this.output = output;
            this.lock = lock;
            this.ex = null;
            notify();
        }
    }

    // go through the task list clear out expired time out tasks and notify;
    // returns true if an expired task was found
    private boolean checkTaskExpiration() {
        Enumeration e = taskList.elements();
        boolean foundOneExpired = false;

        while (e.hasMoreElements()) {
            Task t = (Task)e.nextElement();
            if ((System.currentTimeMillis() - t.createTime) > t.timeout) {
                taskList.removeElement(t);
                synchronized (t.lock) {
                    t.lock.notify();
                }
                foundOneExpired = true;
            }
        }
        return foundOneExpired;
    }

    //Use to remove one of the task
    public synchronized void removeTask(Task aRemoveTask) {
        taskList.removeElement(aRemoveTask);
    }

    //Use to Add a task for the write thread for processing
    public synchronized void addTask(Task decodedMsg) {
        taskList.addElement(decodedMsg);
        notify();
    }

    public void run() {
        Task curr = null;
        while (true) {
            try {
                interrupted(); // clear the interrupt flag
                if (con._socketClosed)
                    return;
                synchronized (this) {
                    if (taskList.isEmpty() && !con._socketClosed) {
                        curr = null;
                        wait();
                    } else {
                        if (checkTaskExpiration())
                            continue; //loop around
                        curr = (Task)taskList.firstElement();
                        taskList.removeElement(curr);
                    }
                }
                if (curr != null) {
                    synchronized (curr.output) {
                        if (_orb.debug) {
                            _orb.print(
                                "Writing " + curr.length + " bytes "
                                + "at offset " + curr.offset + " "
                                + "from " + _socket + " "
                                + "with timeout " + curr.timeout + " msecs ... ");
                        }
                        curr.output.write(curr.bytes, curr.offset, curr.length);
                    }
                }
            } catch (Exception ex) {
                this.ex = ex;
            } finally {
                if (curr != null) {
                    synchronized (curr.lock) {
                        bytes = null;
                        curr.isDone = true;

                        // also inform the reading thread
                        curr.lock.notify();
                    }
                }
            }
        }
    }
}
