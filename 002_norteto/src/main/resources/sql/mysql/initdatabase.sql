-- Fixed data of the plates database.
USE plates;

INSERT INTO application(`key`, value) VALUES ('db_version', '10');
-- the one licence row that updateLicense rewrites; no serial until one is uploaded
INSERT INTO license(model, serial, signature) VALUES ('ztlmanager', NULL, NULL);

INSERT INTO veichle(id, description) VALUES ('A', 'Autovettura');
INSERT INTO veichle(id, description) VALUES ('M', 'Motoveicolo');
INSERT INTO veichle(id, description) VALUES ('C', 'Autocarro');
INSERT INTO veichle(id, description) VALUES ('B', 'Autobus');
INSERT INTO veichle(id, description) VALUES ('X', 'Altro');

-- the category that permissions fall back to when theirs is removed; every day, all day
-- (days is a mask with Monday as bit 0: 127 = every day)
INSERT INTO category(name) VALUES ('Nessuno');
INSERT INTO category_rule(category_id, days, hour_from, hour_to) SELECT id, 127, '00:00:00', '23:59:59' FROM category WHERE name = 'Nessuno';
