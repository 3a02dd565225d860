/*
 * Reads one status record from a file as a fixed sequence of header fields, subsystem slot bytes
 * and nested subsystem and part blocks, and writes it into three tables. The header is gathered in
 * the site map and inserted into oms_wprd_status_data first. Its generated key links each
 * oms_wprd_status_system row, and that row's generated key in turn links each oms_wprd_status_part
 * row. Reading and inserting are interleaved, so the stream position must match the file layout at
 * every step. convert turns each map value into an SQL literal for the concatenated statements.
 */
package com.velrovel.cimiss.pasom.wprd.status;

import com.hifly.db.Db;
import com.velrovel.cimiss.pasom.wprd.BinaryParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusParse_K 
{
    static final Log logger = LogFactory.getLog(StatusParse_K.class);    
    /**
     * One parser instance performs every read in parse, so the reads below must stay in exactly
     * the order the file lays out its fields.
     */
    BinaryParser binaryParser = BinaryParser.getParser(true);
    DateFormat year2second = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
    /**
     * Header values collect in site, and each subsystem and each part reuse sysStatus and part,
     * overwriting the same keys on every iteration. station_id comes from the caller rather than
     * the file, and isBinary only changes how subsystem slots 6 to 10 are consumed.
     */
    public void parse( File file ,boolean isBinary,Db db,Long station_id) throws Exception
    {    
        BufferedInputStream in=null;
        Map<String, Object> site = new HashMap<String, Object>();
        Map<String, Object> sysStatus = new HashMap<String, Object>();
        Map<String, Object> part = new HashMap<String, Object>();
        // Stays 0 unless the header insert returns a generated key.
        long wprd_status_data_id = 0;
        Connection conn = null;
        try
        {            
            in = new BufferedInputStream(new FileInputStream( file ));
        }
        catch( FileNotFoundException e )
        {
            // The error is only printed, and parsing continues with in still null.
            e.printStackTrace();
        }
        try
        {   
            
            // Header text fields are read one after another in a fixed sequence.
            site.put("country", binaryParser.readByteString(in,16,16));           
            site.put("province", binaryParser.readByteString(in,16,16));           
            String station_code = binaryParser.readByteString(in,16,16);
            site.put("station_id", station_id);
            site.put("station_code", station_code);
            site.put("station_name", binaryParser.readByteString(in,16,16));
            site.put("radarType",binaryParser.readByteString(in,16,16));
            site.put("longitude", binaryParser.readByteString(in,16,16));
            site.put("latitude",  binaryParser.readByteString(in,16,16));
            site.put("altitude",   binaryParser.readByteString(in,16,16));
            // The temp field is 40 wide, where the fields above are 16.
            site.put("temp",   binaryParser.readByteString(in,40,40));
            // The year is read as a short and month, day, hour, minute and second as single bytes,
            // joined as plain integers with no zero padding, so a month of 3 and a minute of 5
            // appear as "-3-" and ":5".
            String observe_time =binaryParser.readShort(in)+ "-" + 
                                  binaryParser.readByte(in) + "-" + 
                                  binaryParser.readByte(in) + " " + 
                                  binaryParser.readByte(in) + ":" + 
                                  binaryParser.readByte(in) + ":" + 
                                  binaryParser.readByte(in);
            site.put("observe_time",observe_time);
            site.put("radarStatus",String.valueOf(binaryParser.readByte(in)));
            // This count decides how many optional slot bytes follow and how many subsystem blocks
            // are read after the header insert.
            int SubsysNum = binaryParser.readByte(in);
            System.out.println("子系统个数为："+SubsysNum);
            site.put("subsysNum",String.valueOf(SubsysNum));           
            // Slots 0 to 5 are read unconditionally, whatever SubsysNum says.
            site.put("subsys0", String.valueOf(binaryParser.readByte(in)));           
            site.put("subsys1", String.valueOf(binaryParser.readByte(in)));           
            site.put("subsys2", String.valueOf(binaryParser.readByte(in)));           
            site.put("subsys3", String.valueOf(binaryParser.readByte(in)));          
            site.put("subsys4", String.valueOf(binaryParser.readByte(in)));           
            site.put("subsys5", String.valueOf(binaryParser.readByte(in)));
            
            // binary files always carry all subsystem slots, so unused slots are skipped
            if(isBinary)
            {
                // Each test means SubsysNum is at least the slot number plus one. For SubsysNum 8,
                // slots 6 and 7 are stored and the bytes for slots 8, 9 and 10 are read and
                // dropped, so a binary header always consumes eleven slot bytes.
                if(SubsysNum==7||SubsysNum>7)
                    site.put("subsys6", String.valueOf(binaryParser.readByte(in)));
                else
                       binaryParser.readByte(in);
                if(SubsysNum==8||SubsysNum>8)
                    site.put("subsys7", String.valueOf(binaryParser.readByte(in)));
                else
                       binaryParser.readByte(in);
                if(SubsysNum==9||SubsysNum>9)
                    site.put("subsys8", String.valueOf(binaryParser.readByte(in)));
                else
                       binaryParser.readByte(in);
                if(SubsysNum==10||SubsysNum>10)
                    site.put("subsys9", String.valueOf(binaryParser.readByte(in)));
                else
                       binaryParser.readByte(in);
                if(SubsysNum==11||SubsysNum>11)
                    site.put("subsys10", String.valueOf(binaryParser.readByte(in)));
                else
                       binaryParser.readByte(in);                
            }
            else
            {
                // Here bytes are read only for the slots SubsysNum reaches. SubsysNum 8 reads
                // exactly two bytes, and any count of 6 or less reads none, so the stream offset
                // depends on the count.
                if(SubsysNum==7||SubsysNum>7)
                    site.put("subsys6", String.valueOf(binaryParser.readByte(in)));
                if(SubsysNum==8||SubsysNum>8)
                    site.put("subsys7", String.valueOf(binaryParser.readByte(in)));
                if(SubsysNum==9||SubsysNum>9)
                    site.put("subsys8", String.valueOf(binaryParser.readByte(in)));
                if(SubsysNum==10||SubsysNum>10)
                    site.put("subsys9", String.valueOf(binaryParser.readByte(in)));
                if(SubsysNum==11||SubsysNum>11)
                    site.put("subsys10", String.valueOf(binaryParser.readByte(in)));
             
            }
            
          
            // A 40-wide field at the end of the header is read and discarded, so the stream moves
            // on to the first subsystem block.
            binaryParser.readByteString(in,40,40);
            System.out.println(site.toString());
            // Column names and values are appended in parallel, so a new column needs its value at
            // the same position. The station_code value fills stationNumber, and station_name
            // fills station.
            StringBuffer sql = new StringBuffer();
            sql.append("insert into oms_wprd_status_data(" );
            sql.append( "station_id," );
            sql.append( "observe_time," );
            sql.append( "stationNumber," );
            sql.append( "radarType," );
            sql.append( "altitude," );
            sql.append( "radarstatus," );
            sql.append( "subsysNum," );          
            sql.append( "country," );
            sql.append( "province," ); 
            sql.append( "station," ); 
            sql.append( "longitude," ); 
            sql.append( "latitude," );
            sql.append( "subsys0," ); 
            sql.append( "subsys1," ); 
            sql.append( "subsys2,"); 
            sql.append( "subsys3,"); 
            sql.append( "subsys4,"); 
            sql.append( "subsys5,");
            sql.append( "subsys6,");
            sql.append( "subsys7,");
            sql.append( "subsys8,");
            sql.append( "subsys9,");
            sql.append( "subsys10,");           
            sql.append( "temp) values(");
            // station_id is appended without convert because it is a Long. A null value from the
            // caller becomes the word null.
            sql.append( site.get("station_id")+"," );
            sql.append( convert(site.get("observe_time"))+"," );           
            sql.append( convert(site.get("station_code"))+"," );
            sql.append( convert(site.get("radarType"))+"," );            
            sql.append( convert(site.get("altitude"))+"," );
            sql.append( convert(site.get("radarStatus"))+"," );           
            sql.append( convert(site.get("subsysNum"))+"," );
            sql.append( convert(site.get("country"))+"," );            
            sql.append( convert(site.get("province"))+"," );           
            sql.append( convert(site.get("station_name"))+"," );           
            sql.append( convert(site.get("longitude"))+"," );
            sql.append( convert(site.get("latitude"))+"," );
            sql.append( convert(site.get("subsys0"))+"," );
            sql.append( convert(site.get("subsys1"))+"," );
            sql.append( convert(site.get("subsys2"))+"," );
            sql.append( convert(site.get("subsys3"))+"," );
            sql.append( convert(site.get("subsys4"))+"," );
            sql.append( convert(site.get("subsys5"))+"," );
            // Slots 6 to 10 exist in site only when SubsysNum reached them, so a missing slot is
            // written as -1 instead of a quoted value.
            if(site.get("subsys6")!=null)
                sql.append( convert(site.get("subsys6"))+"," );
            else
                sql.append(-1+",");
              
            if(site.get("subsys7")!=null)
                sql.append( convert(site.get("subsys7"))+"," );
            else
                sql.append(-1+",");
            if(site.get("subsys8")!=null)
                sql.append( convert(site.get("subsys8"))+"," );
            else
                sql.append(-1+",");
            if(site.get("subsys9")!=null)
                sql.append( convert(site.get("subsys9"))+"," );
            else
                sql.append(-1+",");
            if(site.get("subsys10")!=null)
                sql.append( convert(site.get("subsys10"))+"," );   
            else
                sql.append(-1+",");
            sql.append( convert(site.get("temp"))+"");
            sql.append(")");           
            // This connection carries the header and subsystem inserts, while part rows go through
            // db.insert.
            conn = db.getConnection();
            Statement stmt = conn.createStatement();
            // The new key becomes the parent id of every system row, and stays 0 if no key comes
            // back.
            stmt.executeUpdate(sql.toString(), Statement.RETURN_GENERATED_KEYS);
            ResultSet rs = stmt.getGeneratedKeys();
            if (rs.next()) 
            {
                wprd_status_data_id = rs.getLong(1);
            }
            rs.close();
            stmt.close();           
            // Subsystem blocks follow the header in the stream. Each block is a code byte, a
            // part-count byte and a 40-wide field, followed by Partnum part entries.
            for(int i =0; i<SubsysNum; i++)
            {
                // An exception inside one subsystem is printed and the loop goes on to the next
                // one, reading from wherever the stream then stands.
                try
                {    
                    // Every subsystem row from this file gets the same header key.
                    sysStatus.put("wprd_status_data_id", wprd_status_data_id);
                    sysStatus.put("sysCode", String.valueOf(binaryParser.readByte(in)));
                    int Partnum = binaryParser.readByte(in);
                    sysStatus.put("partNum",String.valueOf(Partnum));
                    System.out.println(sysStatus.toString());
                    sysStatus.put("temp", binaryParser.readByteString(in,40,40));
                    StringBuffer sql2 = new StringBuffer();
                    sql2.append("insert into oms_wprd_status_system(" );
                    sql2.append( "wprd_status_data_id," );
                    sql2.append( "sysCode," );                  
                    sql2.append( "partnum," );                 
                    sql2.append( "temp) values("); 
                    sql2.append( sysStatus.get("wprd_status_data_id")+"," );
                    sql2.append( convert(sysStatus.get("sysCode"))+"," ); 
                    sql2.append( convert(sysStatus.get("partNum"))+"," ); 
                    sql2.append( convert(sysStatus.get("temp"))+""); 
                    sql2.append(")");     
                    Statement stmt1 = conn.createStatement();
                    stmt1.executeUpdate(sql2.toString(), Statement.RETURN_GENERATED_KEYS);
                    ResultSet rs1 = stmt1.getGeneratedKeys();
                    // This is reset for each subsystem, so a missing generated key yields 0 rather
                    // than the previous subsystem's id.
                    long wprd_status_system_id = 0;
                    if (rs1.next()) 
                    {
                        wprd_status_system_id = rs1.getLong(1);
                    }
                    rs1.close();
                    stmt1.close();
                    // Each part entry is read as a short code followed by a status flag byte.
                    for(int j =0; j<Partnum; j++)
                    {                                    
                            // The key is spelled wpard_status_system_Id here and read back with
                            // the same spelling in the value list below, so both spellings must
                            // change together.
                            part.put("wpard_status_system_Id", wprd_status_system_id);
                            part.put("partCode", String.valueOf(binaryParser.readShort(in)));                    
                            part.put("statusFlag", String.valueOf(binaryParser.readByte(in)));
                            System.out.println(part.toString());
                            StringBuffer sql1 = new StringBuffer();                    
                            sql1.append("insert into oms_wprd_status_part(" );
                            sql1.append( "wprd_status_system_id," );
                            sql1.append( "partCode," );
                            sql1.append( "statusFlag" );
                            sql1.append( ") values(");
                            sql1.append( part.get("wpard_status_system_Id")+"," );
                            sql1.append( convert(part.get("partCode"))+"," );
                            sql1.append( convert(part.get("statusFlag")));
                            sql1.append(")");           
                            db.insert(sql1.toString());
                    }                                  
              }
              catch(Exception e)
              {
                  e.printStackTrace();
              }

            }
           
        }
        catch( IOException e )
        {
            // Only IOException is caught here. SQL and other exceptions from the header insert
            // leave parse through its throws clause after the finally block runs.
            e.printStackTrace();
        }   				
        finally
        {
            // The connection and the stream are closed both on normal completion and when an
            // exception escapes the try block.
            if( conn != null )
                conn.close();
            if( in != null )
                in.close();
        }

    }
    /**
     * Renders a value as an SQL literal. null stays null, and a String is wrapped in single quotes
     * with embedded quotes doubled, so it's becomes 'it''s'. A java.util.Date is formatted as
     * yyyy-MM-dd HH:mm:ss in quotes, the java.sql date and time types are quoted through their
     * toString, and anything else, such as a number, is returned unchanged.
     */
    private static Object convert( Object value )
    { 
        if( value == null )
        {
            return null;
        }
        // The exact class name is compared, so java.sql.Date, though a subclass of java.util.Date,
        // reaches its own quoting branch rather than the formatting one.
        String typeName = value.getClass().getName();
        Object result;
        if( typeName.equals("java.lang.String") )
        {
            result = "'" + value.toString().replace("'", "''") + "'";
        }
        else if( typeName.equals("java.util.Date") )
        {
            // SimpleDateFormat is not thread-safe, so a new instance for each call keeps
            // concurrent callers of this static method apart.
            DateFormat DATETIME = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );           
           result = "'" + DATETIME.format( (Date) value ) + "'";
        }
        else if( typeName.equals("java.sql.Date") || 
                 typeName.equals("java.sql.Time") || 
                 typeName.equals("java.sql.Timestamp") )
        {          
            result= "'" + value + "'";
        }
        else
        {        
            result = value;
        }
        return result;
    }

}
