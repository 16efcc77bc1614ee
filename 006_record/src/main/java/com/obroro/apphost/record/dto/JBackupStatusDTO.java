/*
 * Collects the counters of one backup run as it goes. Exported and error counts grow one file at a
 * time, or errors in bulk. The total grows per page, and mergeTotal raises it so it never falls
 * below the files actually handled.
 */
package com.obroro.apphost.record.dto;

/**
 * Counts of one backup export or import run, for the log and the error e-mail.
 */
public class JBackupStatusDTO {

    /**
     * Start and end of the run, kept as strings exactly as the caller formats them.
     */
    private String initialDate;

    private String finalDate;

    private long exported;

    private long errors;

    private long totalElement;

    public String getInitialDate() {
        return initialDate;
    }

    public void setInitialDate(String initialDate) {
        this.initialDate = initialDate;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public long getExported() {
        return exported;
    }

    public long getErrors() {
        return errors;
    }

    public long getTotalElement() {
        return totalElement;
    }

    public void incrementExported() {
        exported++;
    }

    public void incrementErrors() {
        errors++;
    }

    /**
     * Adds a whole batch of failures at once, for example every file of a page that could not be
     * read.
     */
    public void incrementErrors(int count) {
        errors += count;
    }

    public void incrementTotalElement(long count) {
        totalElement += count;
    }

    /**
     * Makes the total cover every file counted, also those found outside the paged count.
     */
    public void mergeTotal() {
        // Example: totalElement 8, exported 7 and errors 3 gives max(8, 10) = 10. A total already
        // above the handled count is left unchanged.
        totalElement = Math.max(totalElement, exported + errors);
    }

    @Override
    public String toString() {
        return "JBackupStatusDTO{" + "initialDate=" + initialDate + ", finalDate=" + finalDate + ", exported=" + exported
                + ", errors=" + errors + ", totalElement=" + totalElement + '}';
    }

}
