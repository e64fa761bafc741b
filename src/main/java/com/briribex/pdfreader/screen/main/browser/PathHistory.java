/*
 * Records visited paths as a stack that is static, so every instance shares it. A push equal to
 * the current top is skipped, a pop on an empty stack is ignored, and peek gives an empty string
 * when nothing is recorded.
 */
package com.briribex.pdfreader.screen.main.browser;

import java.util.Stack;

public class PathHistory {

    private static PathHistory instance;
    private static Stack<String> history = new Stack<String>();

    public static PathHistory getInstance() {
        if (instance == null) {
            instance = new PathHistory();
        }
        return instance;
    }

    public void push(String path) {
        // path must not be null, since equals is called on it.
        if (path.equals(peek())) {
            return;
        }
        history.push(path);
    }

    public String peek() {
        if (size() > 0) {
            return history.lastElement();
        } else {
            return "";
        }
    }

    public void pop() {
        if (size() == 0) {
            return;
        }

        history.pop();
    }

    public int size() {
        return history.size();
    }
}
