-- Users, groups and privileges. The administrator logs in as admin / admin (password stored as
-- md5 hex) and should change it.
USE plates;

INSERT INTO `privilege`(name) VALUES ('lettura utenti'), ('modifica utenti'), ('lettura sensibile utenti'),
  ('modifica profilo'), ('modifica log'), ('lettura dispositivi'), ('modifica dispositivi'), ('acquisizione'),
  ('lettura anagrafe'), ('lettura autorizzazioni'), ('modifica autorizzazioni'), ('lettura eventi'),
  ('modifica eventi'), ('multe'), ('full-view');

INSERT INTO `group`(name) VALUES ('amministratori'), ('operatori'), ('albergatori');

-- administrators: every privilege
INSERT INTO group_privilege(group_id, privilege_id) SELECT g.id, p.id FROM `group` g, `privilege` p WHERE g.name = 'amministratori';
-- operators: devices, events and permissions, no user management
INSERT INTO group_privilege(group_id, privilege_id) SELECT g.id, p.id FROM `group` g, `privilege` p WHERE g.name = 'operatori' AND p.name IN ('modifica profilo', 'lettura dispositivi', 'lettura anagrafe', 'lettura autorizzazioni', 'modifica autorizzazioni', 'lettura eventi', 'modifica eventi', 'multe', 'full-view');
-- hotel keepers: their own guests' permissions
INSERT INTO group_privilege(group_id, privilege_id) SELECT g.id, p.id FROM `group` g, `privilege` p WHERE g.name = 'albergatori' AND p.name IN ('modifica profilo', 'lettura dispositivi', 'lettura anagrafe', 'lettura autorizzazioni', 'modifica autorizzazioni');

INSERT INTO `user`(username, password, firstname, lastname, code, active_flag, group_id, pw_update) SELECT 'admin', MD5('admin'), 'Amministratore', '', '', 'Y', id, UNIX_TIMESTAMP() * 1000 FROM `group` WHERE name = 'amministratori';
