/*
 * Runs as a Quartz stateful job: it copies transfer settings from the job data map into protected
 * fields, then drives the subclass through onStart, onGet and onStop in that order. setParams
 * fills the settings directly instead. It covers finfoId, finterval and fhandler, which execute
 * never sets, while only execute sets fremoteIp, ftimeDir and fcompareTime. Subclasses read these
 * fields and db inside the three hooks.
 */
package com.velrovel.database;

import com.hifly.db.Db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public abstract class TableTransfer implements StatefulJob
{
    private static Log log = LogFactory.getLog( TableTransfer.class );
    
    protected Db db;
    protected long fid;
    protected long finfoId;
    protected String ftableName;
    protected String ftaskName;
    protected String fprotocal;
    protected String finterval;
    protected String faddress;   
    protected String fnativeAddress;
    protected String fauthName;
    protected String fauthPass;
    protected String fregExp;
    protected String fhandler;
    protected String fIsIteDir;
    protected String fonOff;
    protected String fparserClass;
    protected String fconvert;
    protected String fupdatetime;
    protected String fremoteIp;
    protected String ftimeDir;
    protected String fcompareTime;

    
    
    /**
     * Each run installs a new Db before reading settings, so the hooks never see an earlier run's
     * Db. srcId must be stored as a Long: a missing value fails when unboxed into fid, and any
     * other type fails the cast.
     */
    public void execute( JobExecutionContext ctx ) throws JobExecutionException
    {
        JobDetail job = ctx.getJobDetail();        
        this.setDb( new Db() );
        fid = (Long) job.getJobDataMap().get( "srcId" );        
        ftaskName = (String)job.getJobDataMap().get( "taskName" );
        fprotocal = (String)job.getJobDataMap().get( "protocol" );
        faddress = (String)job.getJobDataMap().get( "address" );       
        fnativeAddress = (String)job.getJobDataMap().get("nativeAddress");
        fauthName = (String)job.getJobDataMap().get("authName");
        fauthPass = (String)job.getJobDataMap().get("authPass");
        fupdatetime = (String)job.getJobDataMap().get("updatetime");
        fregExp = (String)job.getJobDataMap().get( "regExp" );
        fIsIteDir = (String)job.getJobDataMap().get( "isIteDir" );
        fonOff = job.getJobDataMap().getString("onOff");
        fparserClass = (String) job.getJobDataMap().get("parser");
        fconvert = (String) job.getJobDataMap().get("convert");
        ftableName = (String) job.getJobDataMap().get("tableName");
        fcompareTime = (String)job.getJobDataMap().get( "compareTime" );
        fremoteIp = (String)job.getJobDataMap().get( "remoteIp" );
        ftimeDir = (String)job.getJobDataMap().get( "timeDir" );
        
        transfer();
    }  
    /** 抽象方法的步骤  **/
    public void transfer()
    {
        onStart();   //抽象的父类定义要做哪些事情
        onGet();      //无参数调用
        onStop();
    }  
    
    /**
     * Callers that skip execute can supply their own Db here, but execute replaces it on every
     * run.
     */
    public void setDb( Db db )
    {
        this.db = db;
    }

    public abstract void  onStart(); //做准备工作,继承的子类实现
    
    public abstract void  onGet();  //做实际数据传输
    
    public abstract void  onStop(); //后续处理
    
    
   
    /**
     * The parameter order differs from the field declarations, with ftaskName before ftableName,
     * so callers must follow this signature rather than the field list.
     */
    public void  setParams(long fid,long finfoId, String ftaskName,String ftableName, String fprotocal, String finterval, 
                                     String faddress, String fnativeAddress, String fauthName, String fauthPass, 
                                      String fregExp,String fhandler,String fIsIteDir,String fonOff,           
                            String fparserClass,String fconvert,String fupdatetime)          
    {       
        this.fid           = fid;
        this.finfoId        = finfoId;
        this.ftaskName      = ftaskName;
        this.ftableName     = ftableName;
        this.fprotocal      = fprotocal;
        this.finterval      = finterval;
        this.faddress       = faddress;
        this.fnativeAddress = fnativeAddress;
        this.fauthName      = fauthName;
        this.fauthPass      = fauthPass;
        this.fregExp        = fregExp;
        this.fhandler       = fhandler;
        this.fIsIteDir      = fIsIteDir;
        this.fonOff         = fonOff;
        this.fparserClass   = fparserClass;
        this.fconvert         =  fconvert;
        this.fupdatetime    = fupdatetime;
    }
}
