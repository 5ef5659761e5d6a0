/*
 * Maps a posted requirement to a local ORMLite table holding the message, date, requester number
 * and location names, keyed by a generated UUID. equals and hashCode compare the six content
 * fields and ignore the id. Two rows with different ids but the same content are therefore equal,
 * and a HashSet keeps only one of them.
 */
package com.telrivan.csr.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrivan.csr.database.dao.PostRequirementDaoImpl;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(daoClass = PostRequirementDaoImpl.class)
public class PostRequirement {

    @DatabaseField
    private String requesterMessage;

    /**
     * Stored as a Date, unlike the string date in Notification.
     */
    @DatabaseField
    private Date requestDate;

    @DatabaseField
    private String requesterNumber;

    @DatabaseField
    private String requesterCity;

    @DatabaseField
    private String requesterState;

    @DatabaseField
    private String requesterCountry;

    /**
     * ORMLite generates a UUID when id is null on insert. allowGeneratedIdInsert also lets a row
     * be inserted with an id already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private UUID id;

    public PostRequirement(){

    }

    public void setMessage(String message){
        requesterMessage = message;
    }

    public String getMessage(){
        return requesterMessage;
    }

    public void setNumber(String number){
        requesterNumber = number;
    }

    public String getNumber(){
        return requesterNumber;
    }

    public void setRequestDate(Date date){
        requestDate = date;
    }

    public Date getRequestDate(){
        return requestDate;
    }

    public String getRequesterCity() {
        return requesterCity;
    }
    public void setRequesterCity(String requesterCity) {
        this.requesterCity = requesterCity;
    }

    public String getRequesterState() {
        return requesterState;
    }
    public void setRequesterState(String requesterState) {
        this.requesterState = requesterState;
    }

    public String getRequesterCountry() {
        return requesterCountry;
    }
    public void setRequesterCountry(String country) {
        requesterCountry = country;
    }
    /**
     * Each field is compared null-safely: two nulls match, but a null and a value do not. For
     * example, two posts with message "A", the same number and date, and null city, state and
     * country are equal. A null or non-PostRequirement argument fails instanceof and gives false.
     */
    @Override
    public boolean equals(Object o){
        boolean result = false;
        if (o instanceof PostRequirement){
            PostRequirement post = (PostRequirement)o;
            boolean equalMessage = post.getMessage() == null ? this.getMessage() == null : post.getMessage().equals(this.getMessage());
            boolean equalNumber = post.getNumber() == null ? this.getNumber() == null : post.getNumber().equals(this.getNumber());
            boolean equalReqDate = post.getRequestDate() == null ? this.getRequestDate() == null : post.getRequestDate().equals(this.getRequestDate());
            boolean equalReqCity = post.getRequesterCity() == null ? this.getRequesterCity() == null : post.getRequesterCity().equals(this.getRequesterCity());
            boolean equalReqCountry = post.getRequesterCountry() == null ? this.getRequesterCountry() == null : post.getRequesterCountry().equals(this.getRequesterCountry());
            boolean equalReqState = post.getRequesterState() == null ? this.getRequesterState() == null : post.getRequesterState().equals(this.getRequesterState());
            if(equalMessage && equalReqCity && equalReqCountry && equalNumber &&
                    equalReqDate && equalReqState){
                result = true;
            }else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Also used as the hash input, so changing this text format changes every hash.
     */
    public String toString(){
        String result =
                "message:"+getMessage()+
                 " number:"+ getNumber() +
                 " requestDate:"+getRequestDate() +
                 " requesterCity:"+getRequesterCity() +
                 " requesterCountry:"+getRequesterCountry()+
                 " requesterState:"+getRequesterState()+"\n";
        return result;
    }


    /**
     * Consistent with equals: equal posts have the same six field values, and so the same toString
     * text and hash. Changing a field after the post is added to a hash set changes its hash.
     */
    @Override
    public int hashCode(){
        return this.toString().hashCode();
    }

}
