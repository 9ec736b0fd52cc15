-- Schema of the plates database (version 10). Run by ZTLPlatesDatabaseLayer.create on a fresh
-- install; a statement ends at a line ending in ";". Times are BIGINT milliseconds, flags 'Y'/'N'.
CREATE DATABASE plates CHARACTER SET utf8mb4;
USE plates;

CREATE TABLE application (
  `key` VARCHAR(50) NOT NULL PRIMARY KEY,
  value VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE license (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  model VARCHAR(50),
  serial VARCHAR(64),
  signature TEXT,
  channel SMALLINT
) ENGINE=InnoDB;

CREATE TABLE veichle (
  id VARCHAR(10) NOT NULL PRIMARY KEY,
  description VARCHAR(100) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE plate (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  number VARCHAR(20) NOT NULL UNIQUE
) ENGINE=InnoDB;

CREATE TABLE plate_detail (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  plate_id INT UNSIGNED NOT NULL UNIQUE,
  veichle_id VARCHAR(10),
  model VARCHAR(100),
  color VARCHAR(50),
  ref VARCHAR(255),
  FOREIGN KEY (plate_id) REFERENCES plate(id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE machine (
  id BIGINT NOT NULL PRIMARY KEY,
  description VARCHAR(255),
  hostname VARCHAR(255),
  port INT,
  username VARCHAR(50),
  password VARCHAR(50)
) ENGINE=InnoDB;

CREATE TABLE camera (
  machine_id BIGINT NOT NULL,
  number TINYINT NOT NULL,
  code VARCHAR(50),
  description VARCHAR(255),
  last_grab BIGINT NOT NULL DEFAULT -1,
  auto_grab_flag CHAR(1) NOT NULL DEFAULT 'N',
  type_pos CHAR(1) NOT NULL DEFAULT 'E',
  PRIMARY KEY (machine_id, number),
  FOREIGN KEY (machine_id) REFERENCES machine(id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE history (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tstamp BIGINT NOT NULL,
  number VARCHAR(20) NOT NULL,
  plate_id INT UNSIGNED,
  plate_number VARCHAR(20),
  machine_id BIGINT NOT NULL,
  camera_number TINYINT NOT NULL,
  authorization_flag CHAR(1) NOT NULL DEFAULT 'N',
  validation_tstamp BIGINT NOT NULL DEFAULT -1,
  confidence_flag CHAR(1),
  fined_flag CHAR(1) NOT NULL DEFAULT 'N',
  do_fine BOOLEAN NOT NULL DEFAULT TRUE,
  UNIQUE KEY event (tstamp, number, machine_id, camera_number),
  KEY (plate_id),
  KEY (plate_number)
) ENGINE=InnoDB;

CREATE TABLE category (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  default_date_from BIGINT NOT NULL DEFAULT 0,
  default_date_to BIGINT NOT NULL DEFAULT 0,
  flag_count CHAR(1) NOT NULL DEFAULT 'N',
  only_group INT UNSIGNED
) ENGINE=InnoDB;

CREATE TABLE category_rule (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  category_id INT UNSIGNED NOT NULL,
  days INT NOT NULL DEFAULT 0,
  hour_from TIME NOT NULL,
  hour_to TIME NOT NULL,
  exact_date DATE,
  FOREIGN KEY (category_id) REFERENCES category(id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE category_gate (
  category_id INT UNSIGNED NOT NULL,
  machine_id BIGINT NOT NULL,
  camera_number TINYINT NOT NULL,
  PRIMARY KEY (category_id, machine_id, camera_number),
  FOREIGN KEY (category_id) REFERENCES category(id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE permission (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  plate_id INT UNSIGNED NOT NULL,
  category_id INT NOT NULL,
  date_from BIGINT NOT NULL DEFAULT 0,
  date_to BIGINT NOT NULL DEFAULT 0,
  granted_by VARCHAR(50) NOT NULL,
  KEY (plate_id),
  KEY (category_id)
) ENGINE=InnoDB;

CREATE TABLE activity_log (
  id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tstamp BIGINT NOT NULL,
  user_name VARCHAR(50),
  activity VARCHAR(1024)
) ENGINE=InnoDB;

CREATE TABLE `group` (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(50) NOT NULL UNIQUE,
  active_flag CHAR(1) NOT NULL DEFAULT 'Y'
) ENGINE=InnoDB;

CREATE TABLE `privilege` (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL UNIQUE
) ENGINE=InnoDB;

CREATE TABLE group_privilege (
  group_id INT UNSIGNED NOT NULL,
  privilege_id INT UNSIGNED NOT NULL,
  PRIMARY KEY (group_id, privilege_id)
) ENGINE=InnoDB;

CREATE TABLE `user` (
  username VARCHAR(50) NOT NULL PRIMARY KEY,
  password VARCHAR(64) NOT NULL,
  firstname VARCHAR(100),
  lastname VARCHAR(100),
  code VARCHAR(50),
  active_flag CHAR(1) NOT NULL DEFAULT 'Y',
  group_id INT UNSIGNED NOT NULL,
  pw_update BIGINT
) ENGINE=InnoDB;
