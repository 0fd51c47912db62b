/*
 * A value object that pairs a key string with a tag, a length and a URL set after construction.
 * Only key and tag take part in equality.
 */
package app.media5;

import java.net.URL;

public class MediaKey {
    private String key;
    private String tag;
    private int length;
    private URL url;

    public MediaKey(
            String key,
            String lookupKey,
            int length
    ){
        this.key = key;
        // The lookupKey argument is stored as tag.
        this.tag = lookupKey;
        this.length = length;
    }

    public String getTag(){
        return tag;
    }

    public URL getUrl(){
        return url;
    }

    public int getLength(){ return length; }
    public String getKey(){
        return key;
    }

    public void setUrl(URL url){
        this.url = url;
    }


    // Equality and hash use only the key and the tag.
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        else if(!(obj instanceof MediaKey))
            return false;
        MediaKey other = (MediaKey)obj;
        // key and tag are dereferenced here and in hashCode, so both must be non-null for equality
        // and hashing to work.
        if(!key.equals(other.key)) return false;
        return tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + tag.hashCode();
        return result;
    }
}
