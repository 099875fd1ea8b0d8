/*
 * Tracks the usage order of files in one cache directory and trims it when it grows too large. On
 * construction it clears its state, reloads path and timestamp records from a binary .dirinfo
 * index, scans the directory for files the index lacks, and re-sorts when new ones appear. Once
 * the entry count reaches the limit it deletes about half the entries from the end of the order,
 * then writes the index back. Afterwards recordAccess moves a path to the front with the current
 * time, and saveLastUsage persists the order. Every compound change to the shared map, list and
 * counter runs while holding the map's monitor, which the synchronized map also uses for its own
 * calls.
 */
package com.tencent.external.tmassistantsdk.notification.thumbnail;

import android.util.Log;

import com.tencent.external.tmassistantbase.common.DebugConfig;
import com.tencent.external.tmassistantsdk.notification.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ThumbnailDiskLruCache {
	// 记录每个文件最近一次使用的时间戳; 列表头部为最近使用的文件, 尾部为最久未使用的文件
	private Map<String, Long> lastUsageMap = Collections.synchronizedMap(new HashMap<String, Long>());
	/**
	 * A plain ArrayList, so every read or change of it happens inside synchronized (lastUsageMap)
	 * blocks rather than relying on the list itself.
	 */
	private ArrayList<String> lastUsageList = new ArrayList<String>();
	
	/**
	 * Sum of getEntrySize over tracked files. It is set by scanDirectory or a fully successful
	 * load, lowered during eviction, and left unchanged by recordAccess.
	 */
	private final AtomicLong cacheSize;
	/**
	 * Compared with the list size only in mergeScanResults, so the limit is applied when
	 * initialize runs, not on each access.
	 */
	private final int sizeLimit;
	
	/**
	 * False from reset until mergeScanResults finishes. While false, recordAccess and
	 * saveLastUsage do nothing but log.
	 */
	private boolean isReady = false;

	/**
	 * Also holds the .dirinfo index and its .dirinfo_bak temporary copy.
	 */
	protected File cacheDir;
	

    /**
     * @param cacheDir cache directory
     * @param sizeLimit maximum number of files in the directory
     */
    public ThumbnailDiskLruCache(File cacheDir, int sizeLimit) {
        this.cacheDir = cacheDir;
        this.sizeLimit = sizeLimit;
        this.cacheSize = new AtomicLong();
        
        // The whole load, scan, eviction and save runs inside the constructor, so creating an
        // instance does disk I/O and may delete files.
        initialize();
    }
	
    /**
     * The order matters. reset empties old state so a second call does not mix entries. The load
     * runs before the merge so stored access times win over file modification times for known
     * paths. The merge needs the loaded map to tell new files from known ones.
     */
    public void initialize() {
    	reset();    	
    	loadLastUsage();
    	
    	mergeScanResults();
    }
	
	 /**
	  * Returns true only if at least one file on disk was missing from the map. Such files get
	  * their modification time as usage time but are not added to the list here; the caller
	  * rebuilds the list.
	  */
	 private boolean scanDirectory() {
	        File dir = cacheDir;
	        boolean result = false;

	        // listFiles gives null when the path is not a readable directory. In that case
	        // cacheSize keeps its earlier value and the method returns false.
	        File[] files = dir.listFiles();
	        if (files != null) {
	            long sizeAll = 0;
	            for (File f : files) {
	                if (f.getPath().endsWith(".nomedia"))
	                    continue;
	                // Every listed file except .nomedia ones is counted, known or new, so
	                // cacheSize is recomputed from the directory rather than added to.
	                sizeAll += getEntrySize(f.getPath());	                 

	                // Paths already loaded from the index keep their stored timestamp. Only
	                // unknown ones fall back to lastModified.
	                if (lastUsageMap.get(f.getPath()) == null) {
	                	result = true;

	                	lastUsageMap.put(f.getPath(), f.lastModified());
	                    
	                    if (DebugConfig.isDebugEnabled()) {	                    	
	                    	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do scanDirFillLastUsageData have new file add " + f.getPath() + " lastModified is " + f.lastModified() + " to mLastUsageDataMap.size is " + lastUsageMap.size());
	                    }
	                }
	            }

	            cacheSize.set(sizeAll);
	            if (DebugConfig.isDebugEnabled()) {
	            	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do scanDirFillLastUsageData mCacheSize is " + cacheSize.get());
	            }
	        }

	        return result;
	    }
	
	
	 /**
	  * Index layout: an int record count, then per record two units, each an int key, an int
	  * length and a payload. Key 0 carries the path bytes and key 1 a long timestamp. Returns
	  * false on any format error or read exception.
	  */
	 private boolean loadLastUsage() {
	    	DataInputStream in = null;
	    	boolean result = true;
	    	
	    	String fullpathLastAccess = cacheDir + "/.dirinfo";
	    	
	    	StringBuilder sb = null;
	    	
	        long cacheSize = 0;
	    	
	    	synchronized (lastUsageMap) {
		    	try {
		            in = new DataInputStream(new BufferedInputStream(new FileInputStream(
		            		fullpathLastAccess)));

		            int recordNum = in.readInt();

		            if (DebugConfig.isDebugEnabled()) {
		            	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " recordNum is " + recordNum);
		            }

		            // 路径和时间戳在记录之间沿用上一条的值
		            String path = null;
		            long timestamp = 0;

		            // Both the record count and each unit check stop the loop once result turns
		            // false.
		            for (; recordNum != 0 && result; recordNum--) {
		            	
		                for (int j = 0; j < 2 && result; j++) {

		                    int unitKey = in.readInt();
		                    int unitLen = in.readInt();
		                    // A zero or negative length marks the index as corrupt for both unit
		                    // kinds, even though the timestamp unit's length is otherwise not
		                    // used.
		                    if (unitLen <= 0) {
		                        if (DebugConfig.isDebugEnabled()) {
		                        	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " have problem when recordNum is " + recordNum + " unitKey is " + unitKey + " invalid unitLen is " + unitLen);
		                        }
		                        result = false;
		                        break;
		                    }
		                    switch (unitKey) {
		                        case 0:
		                            byte[] pathBytes = new byte[unitLen];
		                            // A single read may return fewer bytes than asked for, or -1
		                            // at end of stream. Either case fails the load instead of
		                            // keeping a truncated path.
		                            int unitLenByRead = in.read(pathBytes);
		                            if (unitLen != unitLenByRead) {
		                            	if (DebugConfig.isDebugEnabled()) {
		                            		sb = new StringBuilder();
		                                	Log.d("GodFather", sb.append("ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for ").append(cacheDir).append(" have problem when recordNum is ").append(recordNum).append(" unitKey is ").append(unitKey).append(" unitLen is ").append(unitLen).append(" mismatch unitLenByRead").append(unitLenByRead).toString());
		                                }
		                                result = false;
		                            } else {
		                            	path = new String(pathBytes);
		                            }
		                            break;
		                        case 1:
		                            // Reads exactly eight bytes whatever unitLen says, matching
		                            // the 64 that saveLastUsage writes as the length.
		                            timestamp = in.readLong();
		                            break;
		                        default:
		                            if (DebugConfig.isDebugEnabled()) {
		                            	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad for " + cacheDir + " have problem when recordNum is " + recordNum + " invalid unitKey is " + unitKey);
		                            }
		                            result = false;
		                            break;
		                    }
		                }

		                // Records whose getFileSize result is 0 are dropped, so they enter neither
		                // the map nor the count.
		                if (result && FileUtils.getFileSize(path) != 0) {
		                	lastUsageMap.put(path, timestamp);
		                	// Appended in file order, so the list comes back in the same order
		                	// saveLastUsage wrote it.
		                	lastUsageList.add(path);
		                	cacheSize += getEntrySize(path);

		                	if (DebugConfig.isDebugEnabled()) {
		                		Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad add " + path + " last access timestamp is " + timestamp + " to mLastUsageDataMap.size is " + lastUsageMap.size());
		                	}
		                }
		            }
		        } catch (Exception e) {
		        	if (DebugConfig.isDebugEnabled()) {
		        		e.printStackTrace();
		        	}		        	
		        	result = false;
		        } finally {
		            if (in != null) {
		                try {
		                    in.close();
		                } catch (IOException e) {
		                	if (DebugConfig.isDebugEnabled()) {
		                		e.printStackTrace();
		                	}
		                }		                
		            }

		            if (result) {
		                // The counter is published only after a complete read. After a failure,
		                // the directory scan that follows sets it instead.
		                this.cacheSize.set(cacheSize);

		                if (DebugConfig.isDebugEnabled()) {
		                	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do lastUsageLoad mCacheSize is " + this.cacheSize.get());
		                }
		            }
		        }
	    	}
	    	
	        return result;
	    }
	
	 
	    /**
	     * Only reorders in memory. It neither saves the index, evicts, nor changes cacheSize, so
	     * callers must call saveLastUsage to keep the new order.
	     */
	    public void recordAccess(String mapKey) {
	    	if (isReady) {
	    		long timestamp = System.currentTimeMillis();

		    	synchronized (lastUsageMap) {
		    		if (lastUsageMap.get(mapKey) != null) {
		    			if (DebugConfig.isDebugEnabled()) {
		    				Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do get for " + cacheDir + " remove uri " + mapKey + " lastmodified is " + lastUsageMap.get(mapKey));
		    			}

		    			lastUsageMap.remove(mapKey);
		    			// List.remove(Object) drops the first equal path, so a repeated access
		    			// keeps a single list entry for that path.
		    			lastUsageList.remove(mapKey);
		    		}
		    		 
		    		// Index 0 is the front, so repeated accesses push older paths toward the end,
		    		// where eviction starts.
		    		lastUsageList.add(0, mapKey);
		    		lastUsageMap.put(mapKey, timestamp);


		    		if (DebugConfig.isDebugEnabled()) {
		    			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do get for " + cacheDir + " set uri " + mapKey + " lastmodified to " + timestamp);
		    		}
		    	}
	    	} else {
	    		if (DebugConfig.isDebugEnabled()) {
	    			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU do get for " + cacheDir + " uri " + mapKey + " for " + cacheDir + " LRU not ready");
	    		}
	    	}
	    }

	    /**
	     * Runs under the map's monitor so no access or save sees a half-cleared state.
	     */
	    private void reset() {
	        synchronized (lastUsageMap) {
	            lastUsageMap.clear();
	            lastUsageList.clear();

	            cacheSize.set(0);
	            isReady = false;
	        }
	    }

	    /**
	     * Holding the lock across the scan, sort and eviction keeps recordAccess from reordering
	     * the list while indices into it are in use.
	     */
	    private void mergeScanResults() {
	    	final java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    	synchronized (lastUsageMap) {
		        if (scanDirectory()) {
		        	ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		        	// Iterating a synchronized map's key set requires holding the map's monitor by
		        	// hand, which the enclosing block provides.
		        	for (String file : lastUsageMap.keySet()) {
		        		long lastModifiedTimeMillis = lastUsageMap.get(file);

		        		fileInfoList.add(new FileInfo(this, file, lastModifiedTimeMillis));

		        		if (DebugConfig.isDebugEnabled()) {
		        			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " file is " + file + " lastModified is " + lastModifiedTimeMillis + " date is " + dateFormat.format(lastModifiedTimeMillis));
		        		}
		        	}

		        	lastUsageList.clear();

		        	// Order comes from FileInfo's own comparison. When no new file was found, the
		        	// loaded order is kept and no sort happens.
		        	Collections.sort(fileInfoList);

		        	if (DebugConfig.isDebugEnabled()) {
		        		Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " do Collections.sort (fileInfoList) size is " + fileInfoList.size());
		        	}

		        	for (FileInfo fileInfo : fileInfoList) {
		        		if (DebugConfig.isDebugEnabled()) {
		        			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " after orded file is " + fileInfo.path + " lastModified is " + fileInfo.lastModified + " date is " + dateFormat.format(fileInfo.lastModified));
		        		}

		        		lastUsageList.add(fileInfo.path);
		        	}

		        	fileInfoList.clear();
		        }

	        	if (DebugConfig.isDebugEnabled()) {
	        		Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " mLastUsageDataArrayList.size is " + lastUsageList.size() + " mSizeLimit is " + sizeLimit);
	        	}

	            if (sizeLimit <= lastUsageList.size()) {
                    /*
                     * If the cache is too big, remove 50% who was used long ago
                     */
                    final int removeFactor = lastUsageList.size() / 2;

                    // Walking down from the last index means removing entry i never shifts the
                    // entries still to be visited. The i > 0 bound always keeps index 0.
                    for (int i = lastUsageList.size() - 1, removed = 0; i > 0 && removed < removeFactor; i--, removed++) {
                    	if (DebugConfig.isDebugEnabled()) {
                    		Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData for " + cacheDir + " delete file is " + lastUsageList.get(i) + " lastModified is " + lastUsageMap.get(lastUsageList.get(i)) + " date is " + dateFormat.format(lastUsageMap.get(lastUsageList.get(i))));
                    	}
                    	FileUtils.deleteFile(lastUsageList.get(i));
                    	lastUsageMap.remove(lastUsageList.get(i));
                    	// The size is taken from the list entry before that entry is removed
                    	// below, because every call here looks the path up by index i.
                    	cacheSize.set(cacheSize.get() - getEntrySize(lastUsageList.get(i)));
                    	if (DebugConfig.isDebugEnabled()) {
                    		Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU doScanDirAndMergeLastUsageData after remove file " + lastUsageList.get(i) + " mCacheSize is " + cacheSize.get());
                    	}

                    	// The list entry is removed last because the lines above still read
                    	// lastUsageList.get(i).
                    	lastUsageList.remove(i);
                    }
                }

	            // Set only after eviction, so the save below is not skipped by its ready check.
	            isReady = true;
	    	}

	        // Called after the block ends. It takes the same lock itself.
	        saveLastUsage();
	    }

	    
	    public void saveLastUsage() {
	    	String fullpathLastUsage = cacheDir + "/.dirinfo";
	    	String fullpathLastUsageTmp = cacheDir + "/.dirinfo_bak";

	    	if (!isReady) {
	    		if (DebugConfig.isDebugEnabled()) {
	    			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " LRU not ready");
	    		}

	    		return;
	    	}

	    	synchronized (lastUsageMap) {
		    	// With nothing tracked it returns early, leaving any existing .dirinfo on disk as
		    	// it was.
		    	if (lastUsageMap.size() == 0) {
		    		if (DebugConfig.isDebugEnabled()) {
		    			Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " have no file");
		    		}

		    		return;
		    	}

		        DataOutputStream out = null;
		        try {
		        	out = new DataOutputStream(new BufferedOutputStream(
		            		new FileOutputStream(fullpathLastUsageTmp)));

		            // The header is the map size, while records come from list entries found in
		            // the map.
		            out.writeInt(lastUsageMap.size());

		            for (int i = 0; i < lastUsageList.size(); i++) {
			    		if (lastUsageMap.get(lastUsageList.get(i)) == null) {
			    			continue;
			    		}

		            	String mapKey = lastUsageList.get(i);

		            	out.writeInt(0);
		            	// Uses the platform default charset, as does new String(pathBytes) in
		            	// loadLastUsage, so the written length matches what the loader reads. A
		            	// 10-byte path gives a record of 4+4+10+4+4+8 = 34 bytes.
		            	out.writeInt(mapKey.getBytes().length);
		            	out.write(mapKey.getBytes());

		            	final long timestamp = lastUsageMap.get(mapKey);

		            	out.writeInt(1);
		            	final int timeLen = 64;
		            	out.writeInt(timeLen);
		            	out.writeLong(timestamp);

		                if (DebugConfig.isDebugEnabled()) {
		                	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " write to " + fullpathLastUsageTmp + " uri is " + mapKey + " timestamp is " + timestamp);
		                }
		            }

		            // 先写入临时文件, 再替换正式文件
		            // A failing flush throws here, before the old index is touched.
		            out.flush();
		            // The old index is deleted only after the full temporary file has been
		            // flushed, and the rename then puts the new one in its place.
		            FileUtils.deleteFile(fullpathLastUsage);
		            (new File(fullpathLastUsageTmp)).renameTo(new File(fullpathLastUsage));

		            if (DebugConfig.isDebugEnabled()) {
		            	Log.d("GodFather", "ThumbnailCountLimitedDiskCacheLRU lastUsageDataPersistance for " + cacheDir + " rename " + fullpathLastUsageTmp + " to " + fullpathLastUsage);
		            }
		        } catch (Exception e) {
		        	if (DebugConfig.isDebugEnabled()) {
		        		e.printStackTrace();
		        	}
		        } finally {
		            if (out != null) {
		                try {
		                    out.close();
		                } catch (IOException e) {
		                	if (DebugConfig.isDebugEnabled()) {
		                		e.printStackTrace();
		                	}
		                }
		            }
		        }
	    	}
	    }	
	
	    // 每个条目所占的大小, 默认每个文件计为 1
	    protected int getEntrySize(String uri) {
	    	// Returning 1 makes cacheSize a file count. A subclass that overrides this changes
	    	// what the scan, the load and eviction add or subtract.
	    	return 1;
	    }
}
