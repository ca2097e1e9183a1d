/*
 * Background thread that adds an increment to one key's count. It looks up the row and, if found,
 * updates it with the sum; otherwise it inserts a new row holding the increment. It then closes
 * its DAO.
 */
package com.evretec.smartposapi.device.usagerecord;

class UsageUpdater extends Thread{
	
	final UsageRecordManager manager;
	final String packageName;
	final int increment;
	
	UsageUpdater(UsageRecordManager manager,String packageName,int increment){
		super();
		this.manager=manager;
		this.packageName=packageName;
		this.increment=increment;
	}

	@Override
	public void run() {
		super.run();
		UsageDao usageDao = manager.newUsageDao();
		try{
			if(usageDao!=null){
				Usage usage = usageDao.select(packageName);
				if(usage!=null){
					// For example, a stored 120 plus an increment of 30 writes 150. If no DAO can
					// be made, the thread does nothing.
					int now = usage.getNumber()+increment;
					usage.setNumber(now);
					usageDao.update(usage);
				}else{
					usage = new Usage(packageName, increment);
					usageDao.insert(usage);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(usageDao!=null){
				usageDao.close();
			}
		}
	}
}
