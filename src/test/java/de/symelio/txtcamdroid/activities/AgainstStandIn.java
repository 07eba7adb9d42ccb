package de.symelio.txtcamdroid.activities;

import org.junit.After;
import org.junit.Before;

import stubs.ControllerStub;

/** Base of the tests that work the control screen against the controller stand-in. */
abstract class AgainstStandIn {
    ControllerStub stub;
    ControlScreen screen;

    @Before
    public void startStandIn() throws Exception {
        stub = new ControllerStub();
    }

    /** Opens the control screen and connects it to the stand-in from its menu. */
    void connect() {
        screen = new ControlScreen();
        screen.connect(stub);
    }

    @After
    public void close() throws Exception {
        screen.close();
        stub.close();
    }
}
