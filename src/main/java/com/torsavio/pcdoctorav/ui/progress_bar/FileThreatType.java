/*
 * Chooses how DotsProgressBar colors its dots: NORMAL shows progress, and DANGEROUS paints every
 * dot in the danger color.
 */
package com.torsavio.pcdoctorav.ui.progress_bar;

public enum FileThreatType {
    NORMAL,
    DANGEROUS;
}
