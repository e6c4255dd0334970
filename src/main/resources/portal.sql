create table if not exists user_ (userid varchar2(75) primary key, companyid varchar2(75), emailaddress varchar2(75), active_ number(1), loginname varchar2(75), createdate date, modifieddate date);
create table if not exists contact_ (contactid varchar2(75) primary key, companyid varchar2(75), userid varchar2(75), firstname varchar2(75), createdate date, modifieddate date);
create table if not exists organization_ (organizationid varchar2(75) primary key, companyid varchar2(75), parentorganizationid varchar2(75), name varchar2(100));
