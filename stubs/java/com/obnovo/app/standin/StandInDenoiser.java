package com.obnovo.app.standin;

import com.obnovo.app.Denoiser;
import com.obnovo.app.NSLevel;

import java.util.ArrayList;

/**
 * Stand-in for the native SDK's denoiser (returned by Denoiser.CreateDenoiser through the
 * stand-in libatzmobilesdk). The app only creates it.
 */
public class StandInDenoiser extends Denoiser {

    public StandInDenoiser(int sr, NSLevel level) {
    }

    @Override
    public ArrayList<Short> SuppressNoise(ArrayList<Short> raw_data) {
        throw new UnsupportedOperationException("not called by the app");
    }

    @Override
    public boolean Reset() {
        throw new UnsupportedOperationException("not called by the app");
    }
}
