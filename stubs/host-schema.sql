-- Stand-in: the host's own tables behind its users, organisational units, positions, roles and processes.
-- A user holds positions; a position belongs to an OU and holds roles.
CREATE TABLE pm_users (user_name VARCHAR(100) PRIMARY KEY, full_name VARCHAR(200));
CREATE TABLE pm_org_units (symbol VARCHAR(40) PRIMARY KEY, name VARCHAR(200));
CREATE TABLE pm_positions (id BIGINT PRIMARY KEY, ou_symbol VARCHAR(40) REFERENCES pm_org_units (symbol),
    user_name VARCHAR(100) REFERENCES pm_users (user_name));
CREATE TABLE pm_roles (id BIGINT PRIMARY KEY, package_id VARCHAR(100), process_def_id VARCHAR(100), role_id VARCHAR(100));
CREATE TABLE pm_position_roles (position_id BIGINT REFERENCES pm_positions (id), role_id BIGINT REFERENCES pm_roles (id));
-- state: a name of ProcessState; a package's index values are in its table pm_idx_PACKAGE (process_id, one column an index)
CREATE TABLE pm_processes (process_id VARCHAR(100) PRIMARY KEY, package_id VARCHAR(100), process_def_id VARCHAR(100),
    state VARCHAR(40));
