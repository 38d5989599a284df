/*
 * Walks a binary Android XML stream event by event and turns every attribute of every start tag
 * into a 128-bit MD5 hash of a string built from the tag name, namespace prefix, attribute name, a
 * fixed separator and a value. Resource ids in id and icon attributes are resolved through the map
 * produced by ARSCDecoder. parse drives next, which calls doNext to read one chunk; doNext loads
 * the string pool on its first call and keeps namespace scopes in NamespaceStack, which
 * getAttributePrefix consults. getIconPath runs parse and returns the value list of the last
 * resolved icon attribute.
 */
package com.sec.util.axml;

import com.sec.util.hash.Md5Hash;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

public class AXmlResourceParser  {

//	separator between attribute name and value in hashed strings
	private static final String ADD_STR = "!@#$\t%^&* ";
	
	static final int	START_DOCUMENT = 0;
	static final int	END_DOCUMENT   = 1;
	static final int	START_TAG 	   = 2;
	static final int    END_TAG        = 3;
	static final int	TEXT		   = 4;
	static final int	ENTITY_REF     = 6;
	static final int    COMMENT        = 9;
	static final int    DOCDECL        = 10;
	
	static final int    TYPE_FIRST_INT         = 0x00000010;
	static final int    TYPE_FLOAT             = 0x00000004;
	static final int    TYPE_LAST_INT          = 0x0000001f;
    static final int    TYPE_REFERENCE         = 0x00000001;
	
	private static final int ATTRIBUTE_LENGTH           = 5;
	private static final int ATTRIBUTE_IX_NAMESPACE_URI = 0;
	private static final int ATTRIBUTE_IX_NAME          = 1;
	private static final int ATTRIBUTE_IX_VALUE_TYPE    = 3;
	private static final int ATTRIBUTE_IX_VALUE_DATA    = 4;
	
	/**
	 * Chunk types from FIRST through LAST are the only XML chunks doNext accepts; anything else,
	 * apart from the resource-id chunk, raises IOException.
	 */
	private static final int CHUNK_XML_FIRST           = 0x00100100;
	private static final int CHUNK_XML_START_NAMESPACE = 0x00100100;
	private static final int CHUNK_XML_END_NAMESPACE   = 0x00100101;
	private static final int CHUNK_XML_START_TAG       = 0x00100102;
	private static final int CHUNK_XML_END_TAG         = 0x00100103;
	private static final int CHUNK_XML_TEXT            = 0x00100104;
	private static final int CHUNK_XML_LAST            = 0x00100104;
	
	private static final int CHUNK_RESOURCEIDS         = 0x00080180;
	
    /**
     * Stores namespace declarations per element depth in one int array, where each frame is
     * [count, prefix, uri, ..., count]. The pair count sits at both ends so frames can be walked
     * from the top down. An empty stack after increaseDepth is [0,0]; push(p,u) then gives
     * [1,p,u,1].
     */
    private  static final class NamespaceStack {
        public NamespaceStack() {
            m_data = new int[32];
            m_dataLength = 0;
            m_depth = 0;
        }
        
        public final void reset() {
            m_dataLength = 0;
            m_depth = 0;
        }
        
        /**
         * Returns the pair count of the top frame, read from its trailing slot.
         */
        public final int getCurrentCount() {
            if (m_dataLength == 0) {
                return 0;
            }
            
            int offset = m_dataLength - 1;
            
            return m_data[offset];
        }
        
        /**
         * Writes the pair over the old trailer, appends a new trailer and updates the leading
         * count; a frame is created first if none exists.
         */
        public final void push(int prefix, int uri) {
            if (m_depth == 0) {
                increaseDepth();
            }
            
            ensureDataCapacity(2);
            
            int offset = m_dataLength - 1;
            int count = m_data[offset];
            
            m_data[offset - 1 - (count << 1)] = count + 1;
            m_data[offset] = prefix;
            m_data[offset + 1] = uri;
            m_data[offset + 2] = count + 1;
            
            m_dataLength += 2;
        }
        
        /**
         * Returns false when the top frame is empty, so an end-namespace chunk with nothing to pop
         * changes nothing. Trace from [1,p,u,1]: count becomes 0 and is written at index 1 and
         * index 0, and the length drops to 2.
         */
        public final boolean pop() {
            if (m_dataLength == 0) {
                return false;
            }
            
            int offset = m_dataLength - 1;
            int count = m_data[offset];
            
            if (count == 0) {
                return false;
            }
            
            count -= 1;
            offset -= 2;
            m_data[offset] = count;
            offset -= (1 + (count << 1));
            m_data[offset] = count;
            
            m_dataLength -= 2;
            
            return true;
        }
        
        public final int findPrefix(int uri) {
            return find(uri, false);
        }
        
        public final int getDepth() {
            return m_depth;
        }
        
        /**
         * Opens an empty frame [0,0] on top.
         */
        public final void increaseDepth() {
            ensureDataCapacity(2);
            
            int offset = m_dataLength;
            m_data[offset] = 0;
            m_data[offset + 1] = 0;
            
            m_dataLength += 2;
            m_depth += 1;
        }
        
        /**
         * Drops the whole top frame with its pairs, but never the bottom frame, whose leading
         * count sits at index 0.
         */
        public final void decreaseDepth() {
            if (m_dataLength == 0) {
                return;
            }
            
            int offset = m_dataLength - 1;
            int count = m_data[offset];
            
            if ((offset - 1 - (count << 1)) == 0) {
                return;
            }
            
            m_dataLength -= 2 + (count << 1);
            m_depth -= 1;
        }
        
        /**
         * Grows when free space is not more than capacity; e.g. length 32 with 30 used gives a new
         * length of (32 + 2) * 2 = 68.
         */
        private void ensureDataCapacity(int capacity) {
            int available = (m_data.length - m_dataLength);
            
            if (available > capacity) {
                return;
            }
            
            int newLength = (m_data.length + available) * 2;
            int[] newData = new int[newLength];
            
            System.arraycopy(m_data, 0, newData, 0, m_dataLength);
            m_data = newData;
        }
        
        /**
         * Scans frames from the top down and pairs newest first, so the innermost declaration
         * wins; returns -1 when nothing matches. After a frame's pairs, offset lands on the
         * trailer of the frame below, skipping its leading count.
         */
        private final int find(int prefixOrUri, boolean prefix) {
            if (m_dataLength == 0) {
                return -1;
            }
            
            int offset = m_dataLength - 1;
            
            for (int i = m_depth; i != 0; --i) {
                int count = m_data[offset];
                offset -= 2;
                
                for (; count != 0; --count) {
                    if (prefix) {
                        if (m_data[offset] == prefixOrUri) {
                            return m_data[offset + 1];
                        }
                    } else {
                        if (m_data[offset + 1] == prefixOrUri) {
                            return m_data[offset];
                        }
                    }
                    
                    offset -= 2;
                }
            }
            
            return -1;
        }
        
        private int[] m_data;
        private int m_dataLength;
        private int m_depth;
    }
	
	/**
	 * Map from resource id to content, supplied by the caller; when it is null, id and icon
	 * attributes hash their raw number.
	 */
	private Map<Integer, ResContent> idResContentMap;
	
	private List<String> iconPathList = null;
	
	/**
	 * Runs parse and discards its hashes. If parse already ran, this second pass sees END_DOCUMENT
	 * at once and the icon list from the first pass is returned; the result is null when no icon
	 * attribute was resolved through the map.
	 */
	public List<String> getIconPath() throws IOException{
		parse();
		return iconPathList;
	}
	
	/**
	 * close does nothing on a fresh instance because m_operational starts false; a null stream
	 * leaves m_reader null, so next throws.
	 */
	public AXmlResourceParser(InputStream in, Map<Integer, ResContent> idResMap) {
		idResContentMap = idResMap;
		resetEventInfo();
        close();
        if (in != null) {
        	m_reader = new ExtDataInput(new LEDataInputStream(in));
        }
	}

	/**
	 * Returns one 128-bit hash for every attribute of every start tag.
	 */
	public List<BitSet> parse() throws IOException {
		int type;
		List<BitSet> hashList = new ArrayList<BitSet>();
		boolean hideSdkInfo = false;
		// Each START_TAG contributes one hash per attribute; other events are ignored.
		while ((type = next()) != END_DOCUMENT) {
			if (type == START_TAG) {
				String termName = getName();
				for(int i =0;i<getAttributeCount();i++){
					String prefix = getAttributePrefix(i);
					String name = getAttributeName(i);
					int entryId = getAttributeValueData(i);
					// hashSource restarts from the tag name for each attribute; e.g. tag activity,
					// prefix android and attribute name give activityandroid:@name, then ADD_STR,
					// then the value.
					String hashSource = termName;
					// For text and name, the value data is used as an index into the document
					// string pool.
					if (name.equals("text")||name.equals("name")) {
						hashSource += prefix+":@"+name+ADD_STR+m_strings.getString(entryId);
					} else if (name.equals("id")) {
						// id attributes use the resource key name when the map knows the id, and
						// otherwise the decimal id.
						if(idResContentMap!=null&&idResContentMap.containsKey(entryId))
							hashSource += prefix+":@"+name+ADD_STR+idResContentMap.get(entryId).getResKey();
						else
							hashSource += prefix+":@"+name+ADD_STR+entryId;
					} else if (name.equals("icon")) {
						if(idResContentMap!=null&&idResContentMap.containsKey(entryId)){
							// Keeps the resolved value list for getIconPath, and a later icon
							// attribute replaces it. The list's toString, such as [a, b], goes
							// into the hash.
							iconPathList = idResContentMap.get(entryId).getResValue();
							hashSource += prefix+":@"+name+ADD_STR+iconPathList.toString();
						}
						else
							hashSource += prefix+":@"+name+ADD_STR+entryId;
					} else {
						// All other attributes hash their value data in decimal, e.g. 16 gives
						// "16", whatever the value type.
						hashSource += prefix+":@"+name+ADD_STR+entryId;
					}
					// A null hash is skipped, so the list can hold fewer entries than there were
					// attributes.
					BitSet hash = Md5Hash.hash128(hashSource);
					if(hash!=null)
						hashList.add(hash);
				}
			} else if (hideSdkInfo)
				if (type == END_TAG) {
					if ("uses-sdk".equalsIgnoreCase(getName())) {
						hashList = null;
						break;
					}
				}
		}
		return hashList;
	}
	
	private void close() {
		if (!m_operational) {
			return;
		}
		
		m_operational = false;
		m_reader = null;
		m_strings = null;
		m_namespaces.reset();
		resetEventInfo();
	}
	
	/**
	 * Any IOException from doNext closes the parser, and every later call then throws.
	 */
	private int next() throws IOException {
		if (m_reader == null) {
			throw new IOException("Parser can't opened.");
		}
		
		try {
			doNext();
			return m_event;
		} catch (IOException e) {
			close();
			throw e;
		}
	}
	
	private int getEventType() {
		return m_event;
	}
	
	/**
	 * Returns null outside start and end tags, or when no name index was read.
	 */
	private String getName() {
        if (m_name == -1 || (m_event != START_TAG && m_event != END_TAG)) {
            return null;
        }

        return m_strings.getString(m_name);
    }
	
	/**
	 * Attribute data is flat with five ints per attribute, so 15 ints mean 3 attributes; the
	 * result is -1 outside a start tag.
	 */
	private int getAttributeCount() {
        if (m_event != START_TAG) {
            return -1;
        }

        return m_attributes.length / ATTRIBUTE_LENGTH;
    }
	
	/**
	 * Maps the attribute's namespace URI index back to a declared prefix through the namespace
	 * stack; the result is empty when the URI is undeclared.
	 */
	private String getAttributePrefix(int index) {
        final int offset = getAttributeOffset(index);
        final int uri = m_attributes[offset + ATTRIBUTE_IX_NAMESPACE_URI];
        
        int prefix = m_namespaces.findPrefix(uri);
    	return prefix == -1 ? "" : m_strings.getString(prefix);
	}
	
	private String getAttributeName(int index) {
        final int offset = getAttributeOffset(index);
        final int name = m_attributes[offset + ATTRIBUTE_IX_NAME];

        if (name == -1) {
            return "";
        }

        final String str = m_strings.getString(name);
        return (str.length() == 0) ? "" : str;
    }

    
    private int getAttributeValueData(int index) {
        final int offset = getAttributeOffset(index);
        return m_attributes[offset + ATTRIBUTE_IX_VALUE_DATA];
    }
    
    final StringBlock getStrings() {
        return m_strings;
    }

    /**
     * Valid only during START_TAG; e.g. index 2 gives offset 10, which must stay below the array
     * length.
     */
    private final int getAttributeOffset(int index) {
        if (m_event != START_TAG) {
            throw new IndexOutOfBoundsException("Current event is not START_TAG.");
        }

        int offset = index * ATTRIBUTE_LENGTH;
        if (offset >= m_attributes.length) {
            throw new IndexOutOfBoundsException("Invalid attribute index ("+index+").");
        }

        return offset;
    }
    
    /**
     * Clears the per-event fields before each chunk so values from the previous event are not
     * reported again.
     */
    private final void resetEventInfo() {
        m_event = -1;
        m_name = -1;
        m_attributes = null;
        m_classAttribute = -1;
    }
    
    private final void doNext() throws IOException {
        // First call only: skips the leading int, reads the document string pool and opens the
        // bottom namespace frame.
        if (m_strings == null) {
            m_reader.skipInt();
            
            m_strings = StringBlock.read(m_reader);
            
            m_namespaces.increaseDepth();
            m_operational = true;
         
        }

        // Once END_DOCUMENT is reached, further calls leave the event unchanged.
        if (m_event == END_DOCUMENT) {
            return;
        }

        int event = m_event;

        resetEventInfo();
        
        while (true) {
            // The depth drop for an END_TAG is deferred to the next call so the closing element's
            // namespaces stay visible during its END_TAG event.
            if (m_decreaseDepth) {
                m_decreaseDepth = false;
                m_namespaces.decreaseDepth();
            }

            // Fake END_DOCUMENT event.
            if (event == END_TAG &&
                m_namespaces.getDepth() == 1 &&
                m_namespaces.getCurrentCount() == 0) {
                // Reached after the root END_TAG once the namespaces declared before the root have
                // been popped: depth is back to 1 and the bottom frame is empty.
                m_event = END_DOCUMENT;
                break;
            }
            
            int chunkType;
            
            if (event == START_DOCUMENT) {
                // Fake event, see CHUNK_XML_START_TAG handler.
                chunkType = CHUNK_XML_START_TAG;
            } else { 
                // Normally reads the type of the next chunk; after START_DOCUMENT, the start-tag
                // type was already consumed in the previous call, so it is reused instead.
                chunkType = m_reader.readInt();
            }
            
            if (chunkType == CHUNK_RESOURCEIDS) {
                // chunkSize includes the two ints already read, so chunkSize/4 - 2 ints remain;
                // e.g. 24 gives 4 skipped.
                int chunkSize = m_reader.readInt();
                if (chunkSize < 8 || (chunkSize%4) != 0) {
                    throw new IOException("Invalid resource ids size ("+chunkSize+").");
                }
                for (int i = 0; i < chunkSize/4-2; i++) {
                    m_reader.skipInt();
                }
                continue;
            }
            
            if (chunkType < CHUNK_XML_FIRST || chunkType > CHUNK_XML_LAST) {
                throw new IOException("Invalid chunk type ("+chunkType+").");
            }
            
            // Fake START_DOCUMENT event.
            if (chunkType == CHUNK_XML_START_TAG && event == -1) {
                // The first start-tag chunk is reported as START_DOCUMENT with only its type read;
                // the next call finishes it as START_TAG.
                m_event = START_DOCUMENT;
                break;
            }
            
            // Common header.
            m_reader.skipInt(); // chunkSize
            m_reader.skipInt(); // lineNumber
            m_reader.skipInt(); // 0xFFFFFFFF
            
            if (chunkType == CHUNK_XML_START_NAMESPACE || chunkType == CHUNK_XML_END_NAMESPACE) {
                if (chunkType == CHUNK_XML_START_NAMESPACE) {
                    int prefix = m_reader.readInt();
                    int uri = m_reader.readInt();
                    
                    // The pair goes into whichever frame is on top, so declarations before the
                    // root tag land in the bottom frame.
                    m_namespaces.push(prefix, uri);
                } else {
                    m_reader.skipInt();
                    m_reader.skipInt();
                    // Its prefix and uri are skipped, and pop removes the newest pair of the top
                    // frame.
                    m_namespaces.pop();
                }
                continue;
            }
            
            if (chunkType == CHUNK_XML_START_TAG) {
                m_reader.skipInt(); // namespaceUri
                m_name = m_reader.readInt();
                m_reader.skipInt();

                int attributeCount = m_reader.readInt();
                // Only the low 16 bits hold the count.
                attributeCount &= 0xFFFF;
                m_classAttribute = m_reader.readInt();
                // Takes the low 16 bits minus one, so a stored 0 becomes -1.
                m_classAttribute = (m_classAttribute & 0xFFFF) - 1;

                m_attributes = m_reader.readIntArray(attributeCount * ATTRIBUTE_LENGTH);
                // Keeps only the top byte of each value-type slot, e.g. 0x10000008 gives 0x10.
                for (int i = ATTRIBUTE_IX_VALUE_TYPE; i < m_attributes.length; ) {
                    m_attributes[i] = (m_attributes[i] >>> 24);
                    i += ATTRIBUTE_LENGTH;
                }

                // Each start tag opens a frame, and its END_TAG removes it on the following call.
                m_namespaces.increaseDepth();
                
                m_event = START_TAG;
                break;
            }
            
            if (chunkType == CHUNK_XML_END_TAG) {
                m_reader.skipInt(); // namespaceUri
                m_name = m_reader.readInt();
                m_event = END_TAG;
                
                m_decreaseDepth = true;                
                break;
            }
            
            if (chunkType == CHUNK_XML_TEXT) {
                // The first int is kept as m_name and the next two are skipped.
                m_name = m_reader.readInt();
                m_reader.skipInt();
                m_reader.skipInt();
                m_event = TEXT;
                break;
            }
        }
    }

	/**
	 * -1 before the first event; afterwards START_DOCUMENT, START_TAG, END_TAG, TEXT or
	 * END_DOCUMENT.
	 */
	private int m_event;
	/**
	 * String pool index of the current tag name or text; -1 when there is none.
	 */
	private int m_name;
	private int[] m_attributes;
	/**
	 * Set by an END_TAG so that the next doNext call drops one namespace frame first.
	 */
	private boolean m_decreaseDepth;

	private int m_classAttribute;
	

	/**
	 * True once the string pool is loaded; close only acts when it is set.
	 */
	private boolean m_operational = false;
	private NamespaceStack m_namespaces = new NamespaceStack();

	private ExtDataInput m_reader;
	private StringBlock m_strings;
	
}
