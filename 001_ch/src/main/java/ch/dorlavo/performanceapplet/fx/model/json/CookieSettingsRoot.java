/*
 * Carries speed-test settings as a bean of boxed fields, where null stands for a setting that was
 * never set. Besides the accessors, it renders the settings as compact brace-delimited text and
 * defines value equality. Two instances compare equal only when each of the eight fields matches,
 * or is null on both sides.
 */
package ch.dorlavo.performanceapplet.fx.model.json;

public class CookieSettingsRoot
{
    /**
     * The boxed Long and Boolean types let every field stay null until it is set, and no defaults
     * are applied here.
     */
    private Long downloadStreams;
    private Long uploadStreams;
    private Long buffersize;
    private Long duration;
    /**
     * multi is the only text setting and is compared with String.equals, so values differing only
     * in letter case make two settings unequal.
     */
    private String multi;
    private Long autostart;

    private Boolean locationEnabled;
    private Boolean httpsEnabled;

    public Long getDownloadStreams()
    {
        return downloadStreams;
    }

    public void setDownloadStreams(Long downloadStreams)
    {
        this.downloadStreams = downloadStreams;
    }

    public Long getUploadStreams()
    {
        return uploadStreams;
    }

    public void setUploadStreams(Long uploadStreams)
    {
        this.uploadStreams = uploadStreams;
    }

    public Long getBuffersize()
    {
        return buffersize;
    }

    public void setBuffersize(Long buffersize)
    {
        this.buffersize = buffersize;
    }

    public Long getDuration()
    {
        return duration;
    }

    public void setDuration(Long duration)
    {
        this.duration = duration;
    }

    public String getMulti()
    {
        return multi;
    }

    public void setMulti(String multi)
    {
        this.multi = multi;
    }

    public Long getAutostart()
    {
        return autostart;
    }

    public void setAutostart(Long autostart)
    {
        this.autostart = autostart;
    }

    public Boolean getHttpsEnabled()
    {
        return httpsEnabled;
    }

    public void setHttpsEnabled(Boolean httpsEnabled)
    {
        this.httpsEnabled = httpsEnabled;
    }

    public Boolean getLocationEnabled()
    {
        return locationEnabled;
    }

    public void setLocationEnabled(Boolean locationEnabled)
    {
        this.locationEnabled = locationEnabled;
    }

    /**
     * %d prints an unset Long as null, but %b prints an unset Boolean as false, so in this text an
     * unset httpsEnabled or locationEnabled cannot be told apart from false.
     */
    @Override
    public String toString()
    {
        return String.format(
                        "{downloadStreams:%d, uploadStreams:%d, buffersize:%d, duration:%d, multi:'%s', autostart:%d, httpsEnabled:%b, locationEnabled:%b}",
                        downloadStreams, uploadStreams, buffersize,
                        duration, multi, autostart, httpsEnabled,
                        locationEnabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Combines seven fields with the multiply-by-31 scheme, with null counting as 0.
        // locationEnabled is left out, which keeps the contract: instances that differ only there
        // may share a hash but still compare unequal. With every field null the value is 31^7,
        // which wraps in int arithmetic to 1742810335.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((autostart == null) ? 0 : autostart.hashCode());
        result = prime * result + ((buffersize == null) ? 0 : buffersize.hashCode());
        result = prime * result + ((downloadStreams == null) ? 0 : downloadStreams.hashCode());
        result = prime * result + ((duration == null) ? 0 : duration.hashCode());
        result = prime * result + ((httpsEnabled == null) ? 0 : httpsEnabled.hashCode());
        result = prime * result + ((multi == null) ? 0 : multi.hashCode());
        result = prime * result + ((uploadStreams == null) ? 0 : uploadStreams.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        // The exact class comparison below means an instance of a subclass never equals a
        // CookieSettingsRoot, even when all its fields are identical.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CookieSettingsRoot other = (CookieSettingsRoot) obj;
        // Every field follows the same pattern: two nulls count as equal, otherwise the wrapper's
        // equals decides. So Long 5 equals Long 5, but null never equals a set value.
        if (autostart == null)
        {
            if (other.autostart != null)
                return false;
        }
        else if (!autostart.equals(other.autostart))
            return false;
        if (buffersize == null)
        {
            if (other.buffersize != null)
                return false;
        }
        else if (!buffersize.equals(other.buffersize))
            return false;
        if (downloadStreams == null)
        {
            if (other.downloadStreams != null)
                return false;
        }
        else if (!downloadStreams.equals(other.downloadStreams))
            return false;
        if (duration == null)
        {
            if (other.duration != null)
                return false;
        }
        else if (!duration.equals(other.duration))
            return false;
        if (httpsEnabled == null)
        {
            if (other.httpsEnabled != null)
                return false;
        }
        else if (!httpsEnabled.equals(other.httpsEnabled))
            return false;
        if (locationEnabled == null)
        {
            if (other.locationEnabled != null)
                return false;
        }
        else if (!locationEnabled.equals(other.locationEnabled))
            return false;
        if (multi == null)
        {
            if (other.multi != null)
                return false;
        }
        else if (!multi.equals(other.multi))
            return false;
        if (uploadStreams == null)
        {
            if (other.uploadStreams != null)
                return false;
        }
        else if (!uploadStreams.equals(other.uploadStreams))
            return false;
        return true;
    }
}
