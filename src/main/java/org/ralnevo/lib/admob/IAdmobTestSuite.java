/*
 * A single method, run, given the ad unit id to launch with.
 */
package org.ralnevo.lib.admob;

/**
 * The mediation test suite that the runTestSuite command launches (see ralnevo_Admob.testSuite).
 */
public interface IAdmobTestSuite {
    void run(String unit_id);
}
